/*
 * Overrides the generic SSO multi-logout controller's onLogout so that each logout is passed to
 * FcmsLoginProc.procLogout, which only logs the remote address.
 */
package com.ixbevan.fingercms.login.controller;

import com.ixbevan.frameplus.app.login.GenericSSOMultiLogoutController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * SSO MULTI 로그아웃처리를 위한 컨트롤러
 */
public class SSOMultiLogoutController extends GenericSSOMultiLogoutController
{
	private static final long serialVersionUID = 1L;
	
	@Override
	protected void onLogout(HttpServletRequest request, HttpServletResponse response)
		throws Exception
	{
		FcmsLoginProc proc = new FcmsLoginProc();
		proc.procLogout(request, response);
	}
}
