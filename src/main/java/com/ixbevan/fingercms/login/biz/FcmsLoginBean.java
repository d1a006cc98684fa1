/*
 * Handles the login task in one pass. It logs the request, and for anything but LOGOUT it opens an
 * SQLManager on FxConf.DS_FCMS and binds the id as parameter 0. It then runs the query GUBUN
 * selects and closes the connection before looking at the result. Exactly one matching row is
 * required. Zero rows, several rows, or a GUBUN that is neither LOGIN nor SSO_LOGIN (which leaves
 * dw null) all end in AppException LXXF007, with the id as both arguments.
 */
package com.ixbevan.fingercms.login.biz;

import com.ixbevan.fingercms.security.Crypt;
import com.ixbevan.frameplus.log.DebugLogger;
import com.ixbevan.frameplus.xframe.FxConf;
import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.core.GenericBean;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.eis.db.SQLManager;
import com.tys.frameplus.exception.AppException;

import org.apache.log4j.Logger;

/**
 * FramePlusLogin_FCMS 태스크의 업무 클래스.
 * GUBUN 이 LOGIN 이면 아이디와 비밀번호로, SSO_LOGIN 이면 아이디만으로 X_USER 의 사용자를 찾아
 * UserInfo 객체를 돌려주고, LOGOUT 이면 빈 결과를 돌려준다.
 */
public class FcmsLoginBean extends GenericBean
{
	private static final String SQL_LOGIN = ""
		+ "SELECT  USER_ID, USER_NM  FROM  X_USER  WHERE  USER_ID = ?  AND  PASSWD = ?";

	private static final String SQL_SSO_LOGIN = ""
		+ "SELECT  USER_ID, USER_NM  FROM  X_USER  WHERE  USER_ID = ?";

	// convert_user_id 가 true 이면 대소문자 구분 없이 찾고, 저장된 아이디를 돌려준다.
	private static final String SQL_SSO_LOGIN_CONVERT = ""
		+ "SELECT  USER_ID, USER_NM  FROM  X_USER  WHERE  UPPER(USER_ID) = UPPER(?)";

	private Logger logger = DebugLogger.getLogger(getClass().getName());

	@Override
	public DataContainer process(UserInfo userInfo, AuthInfo authInfo, DataContainer currentDC, DataContainer originalDC)
		throws AppException
	{
		String gubun = currentDC.getParameter("GUBUN");
		String id = currentDC.getParameter("_biz_id");
		DataContainer resultDC = new DataContainer();

		// LoginWebTest and SsoWebTest search for this exact text in the class's debug log, so keep
		// its wording.
		logger.debug("GUBUN=" + gubun + ", _biz_id=" + id + ", requestIp=" + currentDC.getParameter("requestIp")
			+ ", sessionId=" + currentDC.getParameter("sessionId"));

		// LOGOUT returns before any connection is opened, so its result carries no UserInfo.
		if ("LOGOUT".equals(gubun)) {
			return resultDC;
		}

		SQLManager sqlManager = new SQLManager();
		DataWindow dw = null;

		try {
			sqlManager.connect(FxConf.DS_FCMS);
			sqlManager.setParam(0, id);

			if ("LOGIN".equals(gubun)) {
				// PASSWD holds the encrypted form, so the typed password is encrypted with Crypt
				// before the comparison.
				sqlManager.setParam(1, Crypt.toEncrypt(currentDC.getParameter("_biz_password")));
				dw = sqlManager.query(SQL_LOGIN);
			} else if ("SSO_LOGIN".equals(gubun)) {
				dw = sqlManager.query("true".equals(currentDC.getParameter("convert_user_id"))
					? SQL_SSO_LOGIN_CONVERT : SQL_SSO_LOGIN);
			}
		} catch (Exception e) {
			throw new AppException(e);
		} finally {
			// Runs on success and failure alike, before the row count is checked.
			sqlManager.close();
		}

		if (dw == null || dw.getRowCount() != 1) {
			throw new AppException("LXXF007", id, id);
		}

		UserInfo loginUser = new UserInfo(dw.get(0, "USER_ID"));
		loginUser.setValue("USER_NM", dw.get(0, "USER_NM"));
		resultDC.setObject("UserInfo", loginUser);

		return resultDC;
	}
}
