/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.util.http;

import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.property.FramePlusProperties;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.core.task.TaskManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * 사용자 정보와 서브시스템 아이디는 세션에, 결과 DataContainer 와 AuthInfo 는 요청 속성에 둔다.
 */
public class HttpRequestUtil {

	public static final String USER_INFO = "_frameplus_user_info";
	public static final String SUB_SYSTEM_ID = "_frameplus_subsystem_id";
	public static final String RESULT_DC = "_frameplus_result_dc";
	public static final String AUTH_INFO = "_frameplus_auth_info";

	public static UserInfo getUserInfo(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		return session == null ? null : (UserInfo) session.getAttribute(USER_INFO);
	}

	/**
	 * null 이면 세션에서 사용자를 지운다.
	 */
	public static void setUserInfo(HttpServletRequest request, UserInfo userInfo) {
		setSessionValue(request, USER_INFO, userInfo);
	}

	/**
	 * 세션의 값, 없으면 요청 파라미터 _biz_subsystem_id, 없으면 기본 서브시스템.
	 */
	public static String getSubSystemId(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		String id = session == null ? null : (String) session.getAttribute(SUB_SYSTEM_ID);
		if (id == null || id.length() == 0) id = request.getParameter("_biz_subsystem_id");
		if (id == null || id.length() == 0) id = FramePlusProperties.getInstance().getProperty("DefaultSubSystemId");
		return id;
	}

	public static void setSubSystemId(HttpServletRequest request, String subSystemId) {
		setSessionValue(request, SUB_SYSTEM_ID, subSystemId);
	}

	private static void setSessionValue(HttpServletRequest request, String name, Object value) {
		if (value != null) {
			request.getSession(true).setAttribute(name, value);
		} else if (request.getSession(false) != null) {
			request.getSession(false).removeAttribute(name);
		}
	}

	public static void setResultDC(HttpServletRequest request, DataContainer resultDC) {
		request.setAttribute(RESULT_DC, resultDC);
	}

	public static DataContainer getResultDC(HttpServletRequest request) {
		return (DataContainer) request.getAttribute(RESULT_DC);
	}

	public static void setAuthInfo(HttpServletRequest request, AuthInfo authInfo) {
		request.setAttribute(AUTH_INFO, authInfo);
	}

	public static AuthInfo getAuthInfo(HttpServletRequest request) {
		return (AuthInfo) request.getAttribute(AUTH_INFO);
	}

	/**
	 * URI 의 마지막 경로에서 확장자를 뺀 것: /fcms/ibsheet/CBF_FileManager.do -> CBF_FileManager
	 */
	public static String getTaskID(HttpServletRequest request) {
		String uri = request.getRequestURI();
		String last = uri.substring(uri.lastIndexOf('/') + 1);
		int dot = last.indexOf('.');
		return dot < 0 ? last : last.substring(0, dot);
	}

	public static boolean isBizSkip(HttpServletRequest request) {
		Task task = TaskManager.getInstance().getTask(request);
		return task != null && task.isSkip();
	}
}
