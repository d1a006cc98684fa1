/*
 * Overrides the generic multi-logout controller's onLogout so that each logout is passed to
 * FcmsLoginProc.procLogout, which only logs the remote address.
 */
package com.ixbevan.fingercms.login.controller;

import com.ixbevan.frameplus.app.login.GenericMultiLogoutController;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * MULTI 로그아웃처리를 위한 컨트롤러
 */
public class MultiLogoutController extends GenericMultiLogoutController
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
