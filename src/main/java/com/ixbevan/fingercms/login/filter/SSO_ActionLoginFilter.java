/*
 * Makes sure each request that reaches the chain carries a framework UserInfo that belongs to the
 * SSO id stored in the request attribute "sso_sid", which SSO_TokenCheckFilter sets under
 * ATTR_SID_KEY. If the UserInfo already held for the request has the same SSO_SID, the request
 * passes straight through. Otherwise login runs the subsystem's login task through BizBroker,
 * stores the new UserInfo and then continues the chain. Any failure while building the UserInfo is
 * logged and the SSO login page is published instead of continuing.
 */
package com.ixbevan.fingercms.login.filter;

import com.ixbevan.frameplus.xframe.FxConf;
import com.tys.frameplus.core.BizBroker;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.publish.PublishFactory;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.core.task.TaskManager;
import com.tys.frameplus.exception.AppEJBException;
import com.tys.frameplus.exception.AppException;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.message.MessageManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SSO_ActionLoginFilter implements Filter {
	public void init(FilterConfig config) throws ServletException  {}
	public void destroy() {}

	public void doFilter(ServletRequest srequest, ServletResponse sresponse, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest request  = (HttpServletRequest)srequest;
		HttpServletResponse response = (HttpServletResponse)sresponse;

		// Read from a request attribute rather than a parameter, so it holds the id that the token
		// check resolved for this request.
		String sso_sid = (String)request.getAttribute("sso_sid");
		UserInfo userInfo = HttpRequestUtil.getUserInfo(request);
		// A stored UserInfo is reused only when its SSO_SID matches the current id, so a different
		// SSO user on the same session gets a fresh login.
		if(userInfo != null && sso_sid.equals(userInfo.getValue("SSO_SID"))) {
			chain.doFilter(srequest, sresponse);
		} else {
			try {
				// Password is null because the SSO step has already vouched for the identity.
				userInfo = this.login(sso_sid, null, request, response);
			} catch(Exception e)  {
				/*
				 * 오류가 발생한 경우
				 */
				String sso_errMsg="SSO UserInfo 생성에 실패하였습니다.";
				IPublish publish = PublishFactory.getInstance().getPublish(request);

				/*
				 * 단위 시스템 관리자를 위해 에러를 로깅한다.
				 */
				FramePlusLogManager.getFramePlusLogger().error(
						FramePlusLogManager.Category.FRAMEWORK, null, null,
						sso_errMsg + " : " + e.toString()
				);
	
				/*
				 * 사용자에게 에러화면을 보여준다.
				 */
				Message message = MessageManager.getInstance().createMessage("COM-E000",
						sso_errMsg, sso_errMsg);
				publish.publish(FxConf.SSO_LOGIN_JSP_URI, message, request, response);
				// Returning here skips chain.doFilter, so no downstream filter or resource runs
				// after the error page is published.
				return;
			}
	
			// Storing the UserInfo lets the SSO_SID check above succeed on later requests for the
			// same id, so login is not repeated.
			HttpRequestUtil.setUserInfo(request, userInfo);
			HttpRequestUtil.setSubSystemId(request,
				HttpRequestUtil.getSubSystemId(request)
			);
			chain.doFilter(srequest, sresponse);			
		}
	}
	private UserInfo login(String id, String password, HttpServletRequest request, HttpServletResponse response)
	throws AppException, AppEJBException {
		/**
		 * SSO ID로 로그인 단위업무를 호출하여 UserInfo를 생성한다.
		 */

		//
		// 1. 로그인 태스크 조회
		//
		TaskManager taskMgr = null;
		Task task = null;
		taskMgr = TaskManager.getInstance();
		// Each subsystem has its own login task, e.g. subsystem id "CMS" looks up task
		// "FramePlusLogin_CMS".
		String taskId = "FramePlusLogin_" + HttpRequestUtil.getSubSystemId(request);
		task = taskMgr.getTask(taskId);

		//
		// 2. BizBroker 생성, 단위업무 호출을 위한 FXContainer 생성 및 필요 파라미터 설정
		//
		BizBroker delegator = null;
		DataContainer currentDC = null;
		DataContainer resultDC = null;
		UserInfo userInfo = null;
		currentDC = new DataContainer();
		// The GUBUN value marks this call as an SSO login for the business task.
		currentDC.setParameter("GUBUN", "SSO_LOGIN");				//로그인 구분
		currentDC.setParameter("_biz_id", id);
		currentDC.setParameter("_biz_password", password);
		currentDC.setParameter("convert_user_id", "true");			//대소문자 일관성을 위한 변환
		String requestIp = request.getRemoteAddr();
		currentDC.setParameter("requestIp", requestIp);
		// getSession(true) creates a session when none exists, so a session id is always available
		// to pass on.
		currentDC.setParameter("sessionId", request.getSession(true).getId());

		//
		// 3. 단위업무 호출
		//
		delegator = new BizBroker();
		// Failures inside the task come back inside resultDC rather than being thrown, hence the
		// check that follows.
		resultDC = delegator.delegate(request.getRequestURI(), task, null, null, currentDC, null);

		//
		// 4. 에러발생 확인
		//
		if(resultDC.hasException()) {
			//로그인 과정에서 예외가 발생한 경우
			Exception ex = resultDC.getException();
			// Keeps AppEJBException and AppException as they are and wraps anything else in
			// AppException, so callers only see the two declared types.
			if(ex instanceof AppEJBException) {
				throw (AppEJBException)ex;
			} else if(ex instanceof AppException) {
				throw (AppException)ex;
			} else {
				throw new AppException(ex);
			}
		}

		//
		// 5. 생성된 UserInfo 객체 전달
		//
		userInfo =  (UserInfo)resultDC.getObject("UserInfo");
		// SSO_SID is copied from the same request attribute that doFilter compares against on the
		// next request.
		userInfo.setValue("IP_ADDRESS", requestIp);
		userInfo.setValue("SESSION_ID", request.getSession(true).getId());
		userInfo.setValue("SSO_SID", (String)request.getAttribute("sso_sid"));
		return userInfo;
	}	
}
