/*
 * Stand-in for the SAP logon-ticket verifier (sign-in service, not rebuilt): it reads no keystore
 * and checks no signature; the user is the value of the MYSAPSSO2 cookie.
 */
package com.bpnr.sso;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class TicketVerifierBean {

	public TicketVerifierBean(ServletContext context, String keyStore, String keyStorePassword) {
	}

	public String getUserFromRequest(HttpServletRequest request) throws Exception {
		Cookie[] cookies = request.getCookies();
		for (int i = 0; cookies != null && i < cookies.length; i++) {
			if ("MYSAPSSO2".equals(cookies[i].getName()) && cookies[i].getValue().length() > 0) {
				return cookies[i].getValue();
			}
		}
		throw new Exception("MYSAPSSO2 티켓이 없습니다.");
	}
}
