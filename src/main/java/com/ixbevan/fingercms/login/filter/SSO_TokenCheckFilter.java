/*
 * Works out the SSO login id for a request from one of three sources and, on success, puts it in
 * the "sso_sid" request attribute before continuing the chain. An "__sso_pid" parameter comes
 * first and is decrypted with Crypt. Failing that, a "cmsVal_1" parameter is taken as the id, but
 * only after insertSSOProcessProcRec has recorded an MD5 digest of the call's URI and cmsVal
 * parameters in X_SSO_PROCESS_PROC_REC. With neither parameter present, TicketVerifierBean reads
 * the user from the request using a keystore file under the web application root. An empty id ends
 * with an error message published to the SSO login page, and the chain is not called.
 */
package com.ixbevan.fingercms.login.filter;

import com.bpnr.sso.TicketVerifierBean;
import com.ixbevan.fingercms.security.Crypt;
import com.ixbevan.frameplus.xframe.FxConf;
import com.ixbevan.frameplus.xframe.Util;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.publish.PublishFactory;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.message.MessageManager;

import java.io.IOException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

public class SSO_TokenCheckFilter implements Filter {
	public static final String SSO_TOKEN_KEY = "MYSAPSSO2";
	public static final String KEY_STORE_PWD = "<KEYSTORE_PASSWORD>";
	public static final String SSO_USER_ID_KEY = "user_id";
	/**
	 * Attribute name that SSO_ActionLoginFilter reads back as its SSO id.
	 */
	public static final String ATTR_SID_KEY = "sso_sid";

	public void init(FilterConfig config) throws ServletException {
	}
	public void destroy() {
	}
	public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain chain)
										throws IOException, ServletException {
		HttpServletRequest  request  = (HttpServletRequest)srequest;
		HttpServletResponse response = (HttpServletResponse)sresponse;

		String err_msg  = "";
		// Chooses the keystore file variant for the server OS, e.g. an OS name containing
		// "Windows" gives "_win" and anything else gives "_unix".
		String suf_os = (FxConf.OS_NAME.toUpperCase().indexOf("WINDOW") > -1) ? "_win" : "_unix";
		String __sso_pid = Util.nvl( request.getParameter("__sso_pid") );
		String sso_val_1 = Util.nvl( request.getParameter("cmsVal_1")  );

		// Keystore path is the web root's real path plus the real-server or dev property value
		// plus the OS suffix.
		String keyStore = request.getSession().getServletContext().getRealPath("/");
		                   keyStore += ((FxConf.IS_REAL_SERVER) ? (FxConf.config.getProperty("sso.sap.keystore.file") + suf_os)
																: (FxConf.config.getProperty("sso.sap.keystore.file.dev") + suf_os));

		// Collapses "//" into "/" and turns backslashes into forward slashes, e.g. "C:\web\keys"
		// becomes "C:/web/keys".
		keyStore = keyStore.replaceAll("//","/").replaceAll("\\\\","/");
		// Defaulting to cmsVal_1 means the cmsVal_1 branch needs no assignment when the record
		// insert succeeds.
		String sso_login_id = sso_val_1;
		try {
			if("".equals(__sso_pid)) {
				if("".equals(sso_val_1)) {
					FramePlusLogManager.getFramePlusLogger().debug(
							FramePlusLogManager.Category.FRAMEWORK, null, null,
							  "\n request           ::: " + request
							+ "\n getRemoteAddr()   ::: " + request.getRemoteAddr()
							+ "\n getSession(false) ::: " + request.getSession(false)
							+ "\n getServletContext ::: " + request.getSession(false).getServletContext()
							+ "\n"
					);
					// The verifier needs the servlet context, the keystore path and the keystore
					// password.
					TicketVerifierBean tvb = new TicketVerifierBean(request.getSession(false).getServletContext()
																   ,keyStore,KEY_STORE_PWD);
					sso_login_id = tvb.getUserFromRequest(request);
				} else {
					// A false result clears the id and throws, so the message ends up in err_msg
					// and the request gets the error page.
					if(!insertSSOProcessProcRec(request)) {
						sso_login_id = "";
						throw new Exception("처리완료된 작업을 호출하려 하였습니다.!!");
					}
				}
			} else {
				FramePlusLogManager.getFramePlusLogger().debug(
						FramePlusLogManager.Category.FRAMEWORK, null, null,
						  ">>>  __sso_pid =====>> " + __sso_pid + "\n"
				);
				sso_login_id = Crypt.toDecrypt(__sso_pid);
			}
			FramePlusLogManager.getFramePlusLogger().debug(
					FramePlusLogManager.Category.FRAMEWORK, null, null,
					  ">>>  sso_login_id =====>> " + sso_login_id + "\n"
			);		
		} catch(Exception ex) {
			// Double quotes in the exception message are turned into backticks before the text is
			// built into the published error message.
			err_msg = Util.nvl(ex.getMessage()).replaceAll("\"", "`");
			FramePlusLogManager.getFramePlusLogger().debug(
					FramePlusLogManager.Category.FRAMEWORK, null, null,
					  ex.toString() + "\n>> keyStore => " + keyStore + "\n"
			);
		}

		// A non-empty id is the only condition for continuing, whichever branch produced it.
		if(!sso_login_id.equals("")) {
			srequest.setAttribute(ATTR_SID_KEY, sso_login_id);
			chain.doFilter(srequest, sresponse);
		} else {
			err_msg = "SSO 인증에 실패하였습니다. \n에러메시지: " + err_msg;

			/*
			 * 사용자에게 에러화면을 보여준다.
			 */
			IPublish publish = PublishFactory.getInstance().getPublish(request);

			/*
			 * 단위 시스템 관리자를 위해 에러를 로깅한다.
			 */
			FramePlusLogManager.getFramePlusLogger().error(
					FramePlusLogManager.Category.FRAMEWORK, null, null,
					err_msg
			);

			Message message = MessageManager.getInstance().createMessage("COM-E000", err_msg, err_msg);
			// The chain is not called on this path, so the request ends with the error page.
			publish.publish(FxConf.SSO_LOGIN_JSP_URI, message, request, response);
		}

	}

	//-------------------------------------------------------------------------------------------------------------
	// 중복호출 방지를 위한 호출 기록(이미 처리 완료된 호출이면 false 반환)
	//-------------------------------------------------------------------------------------------------------------
	private static final String SQL__insertSSOProcessProcRec = "\n"
		+ "INSERT INTO  X_SSO_PROCESS_PROC_REC  "
		+ "VALUES  ( ? , ? , ? ) \n";

	/**
	 * Returns true only when the whole insert commits. Any exception, including the table
	 * rejecting a row whose digest it already holds, rolls back and returns false. That return
	 * value is how doFilter decides whether a cmsVal call may go on.
	 */
	private boolean insertSSOProcessProcRec(HttpServletRequest req)
	{
		boolean   boolResult = true;
		Context initContext = null;
		DataSource ds = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean bChangeAutoCommitSet = false;	// rollback/commit하기 위해 auto commit을 false로 바꾸었는지 여부
		boolean bOriginalAutoCommitSet = false;	// 원래 auto commit 설정값
		String s_req_uri = "";
		String s_req_param = "";

		try
		{
			s_req_uri = Util.nvl(req.getRequestURI());
			s_req_param =  Util.nvl(req.getQueryString());

			// 파라미터 수집 중 오류는 throw 처리하지 않고 그냥 ignore함
			try{
				int idx = 0;	// parameter index
				// Collects cmsVal_1, cmsVal_2, and so on, stopping at the first empty one. For
				// example, query "a=1" with cmsVal_1=X and cmsVal_2=Y gives
				// "a=1&cmsVal_1=X&cmsVal_2=Y". A gap such as a missing cmsVal_2 hides cmsVal_3.
				while (true) {
					idx++;

					{
						String para_val = Util.nvl(req.getParameter("cmsVal_" + idx));
						if (Util.nvl(para_val).equals(""))	break;

						s_req_param = s_req_param + (s_req_param.equals("") ? "" : "&");
						s_req_param = s_req_param + "cmsVal_" + idx + "=" + para_val;
					}
				}
			} 
			catch(Exception ignore){}

			// URI and parameters are joined with no separator, e.g. "/cms/go" + "a=1" gives
			// "/cms/goa=1", and this string is what gets hashed.
			String tmp_req_url = s_req_uri + s_req_param;
			FramePlusLogManager.getFramePlusLogger().debug(
					FramePlusLogManager.Category.FRAMEWORK, null, null,
					">>>  s_req_uri   ====>> " + s_req_uri
			);
			FramePlusLogManager.getFramePlusLogger().debug(
					FramePlusLogManager.Category.FRAMEWORK, null, null,
					  ">>>  s_req_param ====>> " + s_req_param + "\n"
			);

			// 연계호출 Url을 Hexadecimal  MD5 값으로 변환
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			md.update(tmp_req_url.getBytes());

			byte[] mdbytes = md.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < mdbytes.length; i++) {
				// Masking with 0xFF stops negative bytes from sign-extending, e.g. byte -1 gives
				// "ff" instead of "ffffffff". Single digits get a leading zero, so the 16 MD5
				// bytes always become 32 hex characters.
				String hex = Integer.toHexString(0xFF & mdbytes[i]);
				if (hex.length() == 1) {
					hexString.append('0');
				}
				hexString.append(hex);
			}
			String md_req_url = hexString.toString();

			// 신규 연결 획득
			initContext = new InitialContext();
			// The datasource is looked up by the JNDI name in FxConf.DS_FCMS on every call.
			ds = (DataSource) initContext.lookup(FxConf.DS_FCMS);
			conn = ds.getConnection();

			// INSERT STATEMENT PREPARATION
			pstmt = conn.prepareStatement(SQL__insertSSOProcessProcRec);

			// AUTO COMMIT 설정
			bOriginalAutoCommitSet = conn.getAutoCommit();			// 현재 설정값 백업 
			conn.setAutoCommit(false);								// autocommit 설정 변경
			// This flag lets the finally block restore auto-commit only if it was actually
			// changed, since an earlier failure leaves it untouched.
			bChangeAutoCommitSet = true;

			int idx = 1;			// parameter index

			// parameter binding 및 실행
			pstmt.setString(idx++, md_req_url);
			// VALUES has no column list, so the three values bind by position as digest, URI, then
			// parameter string, and the table's column order must match.
			pstmt.setString(idx++, s_req_uri);
			pstmt.setString(idx++, s_req_param);
			pstmt.executeUpdate();
		
			// 모든 작업이 정상적으로 처리된 경우 commit
			conn.commit();
		} // TRY END
		catch(SQLException sqle){
			// A SQL failure, such as a rejected insert, marks the call as not allowed and undoes
			// any partial work.
			boolResult = false; 
			sqle.printStackTrace();
			try {
				if(conn != null) {
					conn.rollback();
				}
			} catch(SQLException ignore) {}
		} 
		catch(Exception e) {
			boolResult = false;
			e.printStackTrace();
			try {
				if(conn != null) {
					conn.rollback();
				}
			} catch(SQLException ignore) {}
		} 
		finally	{
			// pstmt close
			try { if(pstmt != null) { pstmt.close(); } } catch(SQLException sqle){}

			// connection close
			try {
				if(conn != null) {
					// Auto-commit is put back before close so the connection is handed back with
					// the setting it came with.
					if(bChangeAutoCommitSet) {						// 변경한 경우에만 원래 auto commit 설정으로 복구한다.
						conn.setAutoCommit(bOriginalAutoCommitSet);
					}
					conn.close();
				}
			} catch(SQLException sqle){}
		} // FINALLY END

		return boolResult;
	} // insertSSOProcessProcRec METHOD END
}
