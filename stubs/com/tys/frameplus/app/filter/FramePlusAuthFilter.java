/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.app.filter;

import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataWindow;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.publish.PublishFactory;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.core.task.TaskManager;
import com.tys.frameplus.eis.db.SQLManager;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.message.MessageManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 로그인이 필요한 태스크는 인증을, 역할이 정해진 태스크는 X_ROLE_USER 로 권한을 검사한다.
 */
public class FramePlusAuthFilter implements Filter {

	public void init(FilterConfig config) throws ServletException {
	}

	public void destroy() {
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
		throws IOException, ServletException {
		processFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
	}

	protected void processFilter(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
		throws IOException, ServletException {

		AuthInfo authInfo = createAuthInfo(request);
		HttpRequestUtil.setAuthInfo(request, authInfo);
		IPublish publish = PublishFactory.getInstance().getPublish(request);
		MessageManager mm = MessageManager.getInstance();

		boolean isAuthorityCheck = isAuthorityCheck(authInfo, request);
		if ((isAuthenticCheck(authInfo, request) || isAuthorityCheck) && !isAuthenticated(authInfo, request)) {
			publish.loginPublish(mm.createMessage(request.getSession(false) == null ? "XL00000" : "XL00001"),
				request, response);
			return;
		}
		if (isAuthorityCheck && !hasAuthority(authInfo, request)) {
			publish.errorPublish(mm.createMessage("XA00001"), request, response);
			return;
		}
		chain.doFilter(request, response);
	}

	protected AuthInfo createAuthInfo(HttpServletRequest request) {
		return new AuthInfo(HttpRequestUtil.getTaskID(request), request.getParameter("_biz_op"),
			TaskManager.getInstance().getTask(request));
	}

	protected boolean isAuthenticCheck(AuthInfo authInfo, HttpServletRequest request) {
		Task task = authInfo.getTask();
		return task != null && task.isLoginRequired();
	}

	protected boolean isAuthorityCheck(AuthInfo authInfo, HttpServletRequest request) {
		Task task = authInfo.getTask();
		return task != null && task.getRoles().length > 0;
	}

	protected boolean isAuthenticated(AuthInfo authInfo, HttpServletRequest request) {
		return HttpRequestUtil.getUserInfo(request) != null;
	}

	/**
	 * 사용자가 태스크의 역할 중 하나를 가지고 있는지.
	 */
	protected boolean hasAuthority(AuthInfo authInfo, HttpServletRequest request) {
		UserInfo userInfo = HttpRequestUtil.getUserInfo(request);
		if (userInfo == null) return false;

		SQLManager sqlManager = new SQLManager();
		try {
			sqlManager.connect();
			sqlManager.setParam(0, userInfo.getId());
			DataWindow dw = sqlManager.query("SELECT ROLE_ID FROM X_ROLE_USER WHERE USER_ID = ?");
			for (int row = 0; row < dw.getRowCount(); row++) {
				if (Arrays.asList(authInfo.getTask().getRoles()).contains(dw.get(row, 0))) return true;
			}
		} catch (SQLException e) {
			FramePlusLogManager.getFramePlusLogger().error(FramePlusLogManager.Category.FRAMEWORK,
				userInfo, authInfo, e.toString());
		} finally {
			sqlManager.close();
		}
		return false;
	}
}
