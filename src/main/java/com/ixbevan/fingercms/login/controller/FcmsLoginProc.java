/*
 * Shared follow-up step that the login and logout controllers delegate to. On login it records the
 * session's creation time in the request's UserInfo under SESSION_CREATION_TIME and logs the
 * remote address and user details. On logout it only logs the remote address.
 */
package com.ixbevan.fingercms.login.controller;

import com.ixbevan.frameplus.log.DebugLogger;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.util.http.HttpRequestUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 로그인/로그아웃 이후에 수행할 처리를 담당한다.
 */
public class FcmsLoginProc
{
	/**
	 * Key under which the session creation time is stored, as a decimal string of milliseconds
	 * since the epoch.
	 */
	public static final String SESSION_CREATION_TIME = "SESSION_CREATION_TIME";

	private Logger logger = DebugLogger.getLogger(getClass().getName());

	public void procLogin(String id, String passwd, HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		// getSession() creates a session if none exists, so a creation time is always available.
		HttpSession session = request.getSession();
		UserInfo userInfo = HttpRequestUtil.getUserInfo(request);

		userInfo.setValue(SESSION_CREATION_TIME, String.valueOf(session.getCreationTime()));

		logger.debug("\n==========[[ LOGIN PASS!! ]]   Remote Address = " + request.getRemoteAddr());
		logger.debug("\n" + userInfo.toString());
	}

	public void procLogout(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		// The session and user info are not changed here.
		logger.debug("==========## LOGOUT OKAY~ ##   Remote Address = " + request.getRemoteAddr());
	}
}
