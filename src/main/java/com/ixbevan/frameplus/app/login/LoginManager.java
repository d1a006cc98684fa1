/*
 * Tracks which HTTP session holds each logged-in user id, so that a second login for the same id
 * from another address can be detected and then confirmed or cancelled. procCheckDupLogin checks
 * the shared tables through isLoginedOtherSession. It then either records the new session with
 * addToUserList, or keeps the typed password and flags _is_logined in the result container so the
 * client can confirm. A follow-up request with _invalidate_old_session=true drops the earlier
 * session before the check runs again. The three static tables are shared by every instance and
 * are cleared per id by valueUnbound when a bound session ends.
 */
package com.ixbevan.frameplus.app.login;

import com.ixbevan.frameplus.xframe.Util;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class LoginManager implements HttpSessionBindingListener {

	public static final String PARAM_CHECK_DUP_LOGIN = "check_duplicate_login";

	public static final String FORCE_NEW_LOGIN = "_invalidate_old_session";

	public static final String IS_LOGINED = "_is_logined";

	public static final String LOGINED_ID = "_logined_id";

	/**
	 * Callers of the three raw table getters must pass exactly this string; any other key returns
	 * null.
	 */
	private static final String GETTING_HASHTABLE_KEY = "sample_xframe_extend";
	private static LoginManager loginManager = null;
	
	/**
	 * Maps each user id to the session that last logged in with it; a later addToUserList for the
	 * same id replaces the earlier session.
	 */
	private static Hashtable<String, HttpSession> loginUsers = new Hashtable<String, HttpSession>();
	/**
	 * Remote address recorded for each id in loginUsers; removeFromUserList removes it together
	 * with the session entry.
	 */
	private static Hashtable<String, String> userAddress = new Hashtable<String, String>();
	/**
	 * Keyed by session id rather than user id, it holds the password entered while a
	 * duplicate-login confirmation is pending.
	 */
	private static Hashtable<String, String> tempPassword = new Hashtable<String, String>();

	/**
	 * Return codes of procForceNewLogin, for a confirmed, a cancelled, or no force-login
	 * parameter.
	 */
	public static final int CONFIRM_LOGIN = 1;
	public static final int CONFIRM_CANCEL = 2;
	private static final int CONFIRM_NOT = 0;
	
	private LoginManager() {}
	
	/**
	 * The proc methods call through the static field, which is set only here, so getInstance must
	 * run before them.
	 */
	public static synchronized LoginManager getInstance() {
		if (loginManager == null) {
			loginManager = new LoginManager();
		}
		return loginManager;
	}

	public boolean isLoginedOtherSession(String userId, HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		boolean bLogin = false;

		Enumeration<String> e = loginUsers.keys();
		while (e.hasMoreElements()) {
			String key = e.nextElement();
			if (userId.equals(key) && !session.equals(loginUsers.get(key)))
			{
				if (! request.getRemoteAddr().equals(userAddress.get(key))) bLogin = true;
			}
		}

		return bLogin;
	}

	/**
	 * Overwrites any earlier session and address stored for this id, and binds this listener to
	 * the session so that its invalidation or expiry removes the id (valueUnbound).
	 */
	public void addToUserList(String userId, HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		loginUsers.put(userId, session);
		userAddress.put(userId, request.getRemoteAddr());
		session.setAttribute(LoginManager.class.getName(), this);
	}

	public void removeFromUserList(String userId) {
		loginUsers.remove(userId);
		userAddress.remove(userId);
	}

	/**
	 * Invalidates the stored session only when it is not the caller's own; an
	 * IllegalStateException from an already-invalidated session is caught and printed.
	 */
	public void invalidateOldSession(String userId, HttpSession session) {
		try {
			if (loginUsers.get(userId) != null) {
				if (session != null && !loginUsers.get(userId).equals(session)) {
					loginUsers.get(userId).invalidate();
				}
			}
		}
		catch (IllegalStateException ise) {
			ise.printStackTrace();
		}
	}

	public void valueBound(HttpSessionBindingEvent event) {}
	/**
	 * Scans every id and removes each one mapped to the ending session, so a session registered
	 * under several ids clears them all.
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		String userId = "";

		Enumeration<String> e = loginUsers.keys();
		while (e.hasMoreElements()) {
			userId = e.nextElement();
			if (loginUsers.get(userId).equals(event.getSession())) { 
				// same session
				removeFromUserList(userId);
			}
		}
	}

	public void setTempPassword(HttpSession session, String password) {
		tempPassword.put(session.getId(), password);
	}

	public String getTempPassword(HttpSession session) {
		return tempPassword.get(session.getId());
	}

	public void removeTempPassword(HttpSession session) {
		tempPassword.remove(session.getId());
	}
	
	
	
	/**
	 * Returns the shared table itself, so any change made by the caller alters login tracking
	 * directly.
	 */
	public Hashtable<String, HttpSession> getLoginUsers(String key){
		return key.equals(GETTING_HASHTABLE_KEY) ? loginUsers : null;
	}
	
	public Hashtable<String, String> getUserAddress(String key){
		return key.equals(GETTING_HASHTABLE_KEY) ? userAddress : null;
	}
	
	public Hashtable<String, String> getTempPassword(String key){
		return key.equals(GETTING_HASHTABLE_KEY) ? tempPassword : null;
	}

	
	/** ================================================================================================
	*	_invalidate_old_session 값이 true 로 넘어오면 CONFIRM_LOGIN 을 반환하고, false 로 넘어오면 임시패스워드를 제거한다.
	*	@param request HttpServletRequest
	*	@return 1-true, 2-false, 0-없음
	=========================================================================================*/
	public int procForceNewLogin(HttpServletRequest request){
		// A true value only reports the confirmation; procCheckDupLogin is what invalidates the
		// old session.
		if ("true".equals(request.getParameter(LoginManager.FORCE_NEW_LOGIN))) { 
			return LoginManager.CONFIRM_LOGIN;
		}
		// Cancelling discards the password kept while the confirmation was pending.
		if ("false".equals(request.getParameter(LoginManager.FORCE_NEW_LOGIN))) {
			loginManager.removeTempPassword(request.getSession(false));
			return LoginManager.CONFIRM_CANCEL;
		}
		return LoginManager.CONFIRM_NOT;
	}
	
	/** ================================================================================================
	*	_invalidate_old_session 값이 true 로 넘어오면 기존 세션을 무효화한다. 
	*	중복 로그인 체크 처리한다.
	*	@param request HttpServletRequest
	*	@param id 사용자 아이디
	*	@param password 사용자 비밀번호
	*	@return true-중복세션 존재, false-중복세션 없음
	========================================================================================*/	
	public boolean procCheckDupLogin(HttpServletRequest request, String id, String password){
		id = Util.nvl(id);
		password = Util.nvl(password);
		
		// Once confirmed, the old session, its id entry and the pending password are dropped
		// before the check, so the check below finds no other session and registers this one.
		if ("true".equals(request.getParameter(LoginManager.FORCE_NEW_LOGIN))) { 
			loginManager.invalidateOldSession(id, request.getSession(false));
			loginManager.removeFromUserList(id);
			loginManager.removeTempPassword(request.getSession(false));
		}
		if (!loginManager.isLoginedOtherSession(id, request)) {
			loginManager.addToUserList(id, request); 
			return false;
		} else {
			// On a duplicate, the password is kept under this session's id and the client learns
			// which id is already logged in, so a follow-up request can finish the login.
			DataContainer resultDC = new DataContainer();
			resultDC.setParameter(IS_LOGINED, "true");
			resultDC.setParameter(LOGINED_ID, id);
			loginManager.setTempPassword(request.getSession(false), password);
			HttpRequestUtil.setResultDC(request, resultDC);
			return true;
		}
	}
	
	/** ================================================================================================
	 * 	중복 로그인 체크 List에서 사용자를 삭제 한다.
	 * 	@param request
	 =======================================================================================*/	
	public void procLogout(HttpServletRequest request) {
		// Nothing is removed when the request carries no user info.
		if ((HttpRequestUtil.getUserInfo(request))!=null) loginManager.removeFromUserList(HttpRequestUtil.getUserInfo(request).getId());

	}
}
