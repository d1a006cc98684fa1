/*
 * Servlet filter that times matching requests and inserts one row per request into X_USER_TRLOG,
 * but only on a server whose local IP appears in the log_server_ip_list init parameter. init
 * decides doLog once at startup. doFilter passes straight through when doLog is false or the URI
 * matches no rule. Otherwise it collects the request fields, runs the chain, and measures the
 * elapsed time. It then writes the row in its own transaction over a DataSource looked up through
 * JNDI. Insert failures are printed and rolled back without reaching the caller.
 */
package com.ixbevan.frameplus.log;

import com.ixbevan.frameplus.xframe.FxConf;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;
import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.sql.DataSource;

/**
 *   x_user_trlog 테이블에 사용자별 요청을 매번 기록한다. ( log_server_ip_list 에 포함된 서버에서만 수행)
 */
public class UserLogFilter implements Filter {
	
	/**
	 * Written only by init; it stays false if the init parameter is absent, because
	 * StringTokenizer throws on null and the empty catch swallows it.
	 */
	private boolean doLog = false;

	/**
	 * The twelve placeholders are bound in column order in doFilter; CRT_DATETIME comes from the
	 * database clock as 14-digit YYYYMMDDHH24MISS text.
	 */
	private static final String SQL__createAccessLog = "\n    INSERT                              \n    INTO        X_USER_TRLOG            \n            (   REQUEST_URI             \n            ,   QUERY_STRING            \n            ,   PARAM_DATA              \n            ,   REMOTE_ADDRESS          \n            ,   SERVER_NAME             \n            ,   SERVER_PORT             \n            ,   LOCALE                  \n            ,   BROWSER                 \n            ,   REFERER                 \n            ,   SESSION_ID              \n            ,   RESPONSE_TIME           \n            ,   CRT_USR                 \n            ,   CRT_DATETIME            \n            )                           \n    VALUES  (   ? , ? , ? , ? , ? , ?   \n            ,   ? , ? , ? , ? , ? , ?   \n            ,   To_Char(SysDate, 'YYYYMMDDHH24MISS')  ) \n";

	/**
	 * @see Filter#destroy()
	 */
	public void destroy() {
	}

	/**
	 * @see Filter#doFilter(ServletRequest, ServletResponse, FilterChain)
	 */
	public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain chain) throws IOException, ServletException {
		
		// 로그 대상 서버일 때만 기록한다
		if (doLog == false) {
			chain.doFilter(srequest, sresponse);
			return;
		}

		
		HttpServletRequest request = (HttpServletRequest) srequest;
		int matchCount = 0;
		String	reqUri = "";
		
		/*
		 *	[요청 URI별 로그수집 여부]
		 *		/process/ 이하, /ibsheet/ 이하, /fileupload/ 이하, /download/ 이하, /callajax/ 이하: 수집대상
		 *	    .mrd :수집대상
		 *	    .jsp : 수집 대상
		 *	    .html, .htm : 수집 대상
		 *	    null.html : 수집제외
		 *      그 외: 제외
		 */
		if (request.getRequestURI() != null) {
			reqUri 	 = request.getRequestURI().toString();
			// Each rule adds 1 when its text appears anywhere in the URI, and only zero versus
			// nonzero matters: a URI ending in "index.html" hits both ".html" and ".htm", giving
			// 2.
			matchCount = ( (reqUri.indexOf(FxConf.ROOT_PATH+"/process/"	,0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(FxConf.ROOT_PATH+"/ibsheet/"	,0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(FxConf.ROOT_PATH+"/callajax/"	,0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(FxConf.ROOT_PATH+"/fileupload/",0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(FxConf.ROOT_PATH+"/download/"	,0)) > -1 ? 1:0) + 
						 
						 ( (reqUri.indexOf(".jsp",0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(".mrd",0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(".html",0)) > -1 ? 1:0) +
						 ( (reqUri.indexOf(".htm",0)) > -1 ? 1:0) ;
						 
			// "null.html" overrides every other match, so a URI that would count 2 drops to 0 and
			// is not logged.
			matchCount = ((reqUri.indexOf("null.html" ,0)) > -1) ? 0:matchCount;
		}
		
		if (matchCount == 0) {
			chain.doFilter(srequest, sresponse);
			return;
		}		
		
		Enumeration headerNames = request.getHeaderNames();
		String headerName  = null;
		String headerValue = null;
		
		while (headerNames.hasMoreElements()) {
			headerName  = (String) headerNames.nextElement();
			headerValue = request.getHeader(headerName);
		}

        Enumeration paramNames = request.getParameterNames();
        String paramName  = null; 
        String paramValue = null; 
        String paramData  = "";

	    // String 클래스를 사용하는 경우, += 연산 대신 StringBuffer 사용  
		StringBuffer 	sb = null; 
		
        // Builds "name=value" pairs joined by "&", using getParameter's first value and an empty
        // string for null; parameters a=1 and b (null) give "a=1&b=".
        while (paramNames.hasMoreElements()) {
            if (sb == null) {
                sb = new StringBuffer();
            } else {
                sb.append("&");
            }
            paramName  = (String) paramNames.nextElement();
            paramValue = request.getParameter(paramName);
            sb.append(paramName).append("=").append(paramValue == null ? "":paramValue);
        }
        
        if (sb != null) {
            paramData   = sb.toString();
        }



		// The timer starts before the remaining fields are read, so response_time covers that
		// gathering plus the chain.
		long start_time = System.currentTimeMillis();
		
		String 		request_uri= (request.getRequestURI()==null)?"":request.getRequestURI();
		String 		query_string= (request.getQueryString()==null)?"":request.getQueryString();
		String 		remote_address= (request.getRemoteAddr()==null)?"":request.getRemoteAddr();
		String 		server_name= (request.getServerName()==null)?"":request.getServerName();
		int       server_port = request.getServerPort();
		Locale    locale = request.getLocale();
		String    browser = (request.getHeader("User-Agent")==null)? "":request.getHeader("User-Agent");
		String    referer = (request.getHeader("referer")==null)? "" : request.getHeader("referer");
		
		// Passing false means logging never creates a session; with none, the id is logged as
		// empty.
		HttpSession session = request.getSession(false);
		String     session_id = (session!=null)?session.getId():"";
		
		// The user id is taken before the chain runs; with no UserInfo it is logged as an empty
		// string.
		UserInfo   userInfo   = HttpRequestUtil.getUserInfo(request);
		String 		user_id    = (userInfo==null)? "" : userInfo.getId()				;
	
		// An exception from the chain propagates out here, so no row is written for that request.
		chain.doFilter(srequest, sresponse);

		long stop_time = System.currentTimeMillis();
		long response_time = stop_time - start_time;

		Context  				context = null;
		DataSource 			datasource = null;
		Connection				conn = null;
		PreparedStatement pstmt = null;
		boolean bChangeAutoCommitSet = false;
		boolean bOriginalAutoCommitSet = false;
		
		try
		{
			context = new InitialContext();
			// A new InitialContext is built on every logged request to resolve FxConf.DS_FCMS.
			datasource = (DataSource) context.lookup(FxConf.DS_FCMS);
			
			conn = datasource.getConnection();
            pstmt = conn.prepareStatement(SQL__createAccessLog);
	        
	        // Auto Commit을 비활성화한다.
	        bOriginalAutoCommitSet = conn.getAutoCommit(); 
	        // Auto-commit is switched off so the insert is committed explicitly; the original
	        // setting is saved first so finally can hand the connection back as it came.
	        conn.setAutoCommit(false); 
	        // Set only after setAutoCommit succeeds, so finally restores the setting only when it
	        // was really changed.
	        bChangeAutoCommitSet = true;
	        
	        int idx=1;
	        
	        pstmt.setString(idx++,  request_uri);
	        pstmt.setString(idx++,  query_string);
	        // Truncated to at most 1500 characters: a 2000-character parameter string keeps its
	        // first 1500.
	        pstmt.setString(idx++,  paramData.substring(0, Math.min(paramData.length(), 1500)));
	        pstmt.setString(idx++,  remote_address);
	        pstmt.setString(idx++,  server_name);
	        pstmt.setString(idx++,  server_port+"");
	        // String concatenation renders the locale in its toString form, such as "en_US".
	        pstmt.setString(idx++,  locale+"");
	        // User-Agent is cut to at most 200 characters.
	        pstmt.setString(idx++,  browser.substring(0, Math.min(browser.length(), 200)));
	        pstmt.setString(idx++,  referer);
	        pstmt.setString(idx++,  session_id);
	        // Milliseconds between start_time and the end of the chain.
	        pstmt.setLong  (idx++,  response_time);
	        pstmt.setString(idx++,  user_id);

	        pstmt.executeUpdate();
	        conn.commit();
	        
		}
		catch(Exception e)
		{
			e.printStackTrace();
    	
        	// A rollback failure is ignored so the original error has already been printed and the
        	// filter still returns normally.
        	try {
        		if (conn != null) {
        			conn.rollback();
        		}
            } catch (SQLException nope) { }
		}
		finally
		{
			// Each close step has its own try, so a failed statement close still lets the
			// connection's auto-commit be restored and the connection closed.
			try {
				if (pstmt != null) pstmt.close();
            } catch (SQLException ignored) { }
    
		    // Auto Commit 비활성화를 복구한다.  
    		try { if (conn != null) { if (bChangeAutoCommitSet) { conn.setAutoCommit(bOriginalAutoCommitSet);} conn.close(); conn = null; } } catch (SQLException ignored) { }
		}	

	}
	
	/**
	 * @see Filter#init(FilterConfig)
	 */
	public void init(FilterConfig config) throws ServletException {
		// 서버 IP 를 가져와서
		String log_server_ip_list = config.getInitParameter("log_server_ip_list");		
		
		// log_server_ip_list 에 해당 아이피가 포함되어 있는지 검사한다.

		try {
			// Default delimiters split the list on whitespace, so entries are space- or
			// tab-separated.
			StringTokenizer stz = new StringTokenizer(log_server_ip_list);
			// 로컬 IP 를 가져와서			
			InetAddress addr = InetAddress.getLocalHost();
			// Only the address getLocalHost reports is compared, so a host with several interfaces
			// matches only on that one.
			String localIP   = addr.getHostAddress();
			
			while (stz.hasMoreTokens()) { 
				// Exact string equality; any matching token sets doLog and later tokens cannot
				// reset it.
				if (stz.nextToken().equals(localIP)) {
					doLog = true;
				}
			}
					
			// Printed once at startup so the log shows whether this server records requests.
			System.out.println("\n================||   UserLogFilter() :: doLog = "+doLog+"   ||================\n");
		} catch (Exception e) {
			
		}		
	}
	
}
