/*
 * Streams one attachment stored as a BLOB to the HTTP client as a download, selected by the
 * _file_no and _file_seq request parameters. It looks up the row through SQLManager on the FCMS
 * data source, sets download headers from the stored file name, and copies the BLOB into the
 * response body. If there is no user info, a parameter is missing or no row matches, it returns
 * without writing any body.
 */
package com.ixbevan.fingercms.comn.biz.file;

import com.ixbevan.frameplus.xframe.FxConf;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.eis.db.SQLManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/* service */
public class CBF_DownAttaFileFromDB extends HttpServlet{

	private static final long serialVersionUID = -5369438846374199031L;

	/**
	 * FILE_NM and FILE_BLOB are read by column position (1 and 2) below, so their order here must
	 * stay fixed.
	 */
	private static final String SELECT_ATTACH_FILE = ""
			+ "\n    SELECT  FILE_NM                    "
			+ ",   FILE_BLOB              "
			+ "FROM    INF_COM_FILE           "
			+ "WHERE   FILE_NO     =   ?      "
			+ "AND     FILE_SEQ    =   ?  ";

	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		// A request without user info just returns, so the client gets an empty response rather
		// than an error.
		UserInfo userInfo = HttpRequestUtil.getUserInfo(request);
		if(userInfo == null){
			return;
		}
		// 1. request parameter setting
		String fileNo  = request.getParameter("_file_no");
		String fileSeq = request.getParameter("_file_seq");
		if( fileNo == null || fileSeq == null ){
			return;
		}

		response.setContentType("text/html;charset=euc-kr");
		response.setHeader("Content-Type", "application/octet-stream;");

		Locale locale = new Locale("ko", "KR");
		response.setLocale(locale);

		// 2. DB에서 첨부파일 다운로드
		// 2.1. DB커넥션
		SQLManager sqlMgr = new SQLManager();

		String realFileNm = null;

		InputStream  is = null;
		OutputStream os = null;

		try{
			sqlMgr.connect(FxConf.DS_FCMS);
			Connection conn = sqlMgr.getConnection();

			PreparedStatement pstmt = conn.prepareStatement(SELECT_ATTACH_FILE);
			pstmt.setString(1, fileNo);
			pstmt.setString(2, fileSeq);

			// 2.2. 검색실행
			ResultSet rs = pstmt.executeQuery();

			// 2.3. 응답스트림 생성
			if(rs.next()){
				// A null FILE_NM would throw here; the catch below turns it into a
				// ServletException.
				realFileNm = rs.getString(1).trim();
				response.setHeader("Content-Disposition", 
						"attachment; filename=" + realFileNm );
				response.setHeader("Content-Transfer-Encoding", "binary;");

				is = rs.getBinaryStream(2);
				os = response.getOutputStream();

				int b;
				// Copies one byte per read call until read returns -1 at the end of the BLOB.
				while ((b = is.read()) != -1) {
					os.write(b);
				}
				return;

			}else{
				// With no matching row, the headers set above are already on the response but no
				// body is written.
				return;
			}

		}catch(Exception e){
			e.printStackTrace();
			throw new ServletException(e);

		}finally{

			// Both streams stay null unless a row was found, hence the checks; they are closed
			// before the connection is released.
			if(is != null) is.close();
			if(os != null) os.close();

			sqlMgr.close();
		}

	}
	
}
