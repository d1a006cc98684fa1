package com.ixbevan.frameplus.ajax.generic;

import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.eis.db.SQLManager;
import com.tys.frameplus.exception.AppEJBException;

import java.sql.SQLException;
import java.util.Vector;

public class GenericAjaxDAO {
    public GenericAjaxDAO() {
    }

    protected DataWindow executeQuery(String sql, Vector<String> arg) throws AppEJBException {
        SQLManager sqlMgr = new SQLManager();
        DataWindow dw = null;

        try {
            // 디비 연결
            sqlMgr.connect();

            // 쿼리에 변수 셋팅
            if (arg != null) {
                for (int idx=0; idx<arg.size(); idx++) {
                    sqlMgr.setParam(idx, arg.get(idx));
                }
            }

            // sql 실행
            dw = sqlMgr.query(sql);
        } catch (SQLException sqle) {
            // sql 익셉션 처리
            throw new AppEJBException("QXXF001", sqle.getMessage(), sqle.getMessage()); // 죄송합니다.처리중 오류가 정상작동 하지 않았습니다.오류내용을 확인후 다시 요청
            // 바랍니다.
        } finally {
            // 디비 닫기
            sqlMgr.close();
        }

        return dw;
    }
}
