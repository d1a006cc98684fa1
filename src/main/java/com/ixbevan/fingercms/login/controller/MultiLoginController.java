/*
 * Connects the generic multi-login controller to this project's login follow-up by overriding
 * onLoginSuccess to hand the ID, password and request to FcmsLoginProc.
 */
package com.ixbevan.fingercms.login.controller;

import com.ixbevan.frameplus.app.login.GenericMultiLoginController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 로그인 사용자의 로그인을 처리하는 MULTI 로그인컨트롤러이다.
 */

public class MultiLoginController extends GenericMultiLoginController
{
	private static final long serialVersionUID = 1L;

	@Override
	protected void onLoginSuccess(String id, String password, HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		// A new FcmsLoginProc is made per call; it holds only a logger, so nothing carries over
		// between logins.
		FcmsLoginProc proc = new FcmsLoginProc();
		proc.procLogin(id, password, request, response);
	}
}
