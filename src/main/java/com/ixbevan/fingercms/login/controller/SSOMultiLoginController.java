/*
 * Connects the generic SSO multi-login controller to this project's login follow-up by overriding
 * onLoginSuccess to delegate to FcmsLoginProc, which records the session creation time.
 */
package com.ixbevan.fingercms.login.controller;

import com.ixbevan.frameplus.app.login.GenericSSOMultiLoginController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO MULTI 로그인 성공 후처리를 위한 컨트롤러
 */
public class SSOMultiLoginController extends GenericSSOMultiLoginController
{
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void onLoginSuccess(String id, String password, HttpServletRequest request, HttpServletResponse response) 
		throws Exception
	{
		FcmsLoginProc proc = new FcmsLoginProc();
		proc.procLogin(id, password, request, response);
	}
}
