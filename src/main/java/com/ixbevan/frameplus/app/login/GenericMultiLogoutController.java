package com.ixbevan.frameplus.app.login;

import com.tys.frameplus.core.BizBroker;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.GenericController;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.property.FramePlusProperties;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.publish.PublishFactory;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.core.task.TaskManager;
import com.tys.frameplus.log.FramePlusLogManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class GenericMultiLogoutController extends GenericController {

	private static final long serialVersionUID = 1L;
	public static final String version = "1.0";

	/**
	 * 중복 로그인 관리 여부 
	 */
	private boolean checkDupLogin = false;

	
	/**
	 * 초기화
	 * checkDuplicateLogin 정보를 설정한다.
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		checkDupLogin = "true".equals(config.getInitParameter("check_duplicate_login"));
	} 

	/**
	 * Processes requests for both HTTP GET and POST methods. HTTP GET
	 * 혹은 post로 전달되는 로그아웃 작업을 수행한다. 
	 * 
	 * @param request Http Servlet  요청
	 * @param response Http Servlet 응답
	 * @exception ServletException 실행 중 예외가 발생하는 경우
	 * @exception IOException 실행 중 예외가 발생하는 경우 
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		String subSystemID = HttpRequestUtil.getSubSystemId(request);

		if(checkDupLogin) {
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.procLogout(request);
		}

		// 1. 전처리 을 수행한다.  
		preProcess(request, response);


		// 2. null set.
		HttpRequestUtil.setUserInfo(request, null);


		// 3. 후처리 한다.  
		postProcess(request, response);


		// 4. 로그아웃 후처리 콜백메소드 호출 
		try {
			onLogout(request, response);
		}
		catch (Exception e) {
			FramePlusLogManager.getFramePlusLogger().error(FramePlusLogManager.Category.APPLICATION, null, null, e.toString());
		}

		// 5. 결과 페이지 전달 
		IPublish publish = PublishFactory.getInstance().getPublish(request);
		FramePlusProperties properties = FramePlusProperties.getInstance();
		String targetURI = properties.getPropertyURI("WebApplication.ResponseURI_??.Logout", subSystemID);
		publish.publish(targetURI, request, response);
	}

	/**
	 * 로그아웃 작업에 대한 전처리 작업을 수행한다. 
	 * 싱글 로그인을 사용하는 경우 세션 로그아웃을 수행한다. 
	 * 	
	 * @param request Http Servlet 요청
	 * @param response Http Servlet 응답
	 * @exception ServletException 실행 중 예외가 발생하는 경우
	 * @exception IOException 실행 중 예외가 발생하는 경우 
	 */
	protected void preProcess(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {

		FramePlusProperties property = FramePlusProperties.getInstance();
		String singleLogin = property.getProperty("SingleLogin");

		if(singleLogin.equals("true")){

			BizBroker delegator = null;
			TaskManager taskMgr = null;
			Task task = null;
			DataContainer currentDC = null;

			delegator = new BizBroker();
			taskMgr = TaskManager.getInstance();

			String taskId = "FramePlusLogin_" + HttpRequestUtil.getSubSystemId(request);

			task = taskMgr.getTask(taskId);

			// 로그인된 사용자 정보
			UserInfo userInfo = HttpRequestUtil.getUserInfo(request);


			if (userInfo == null) {
				return;
			}

			// 일반적인 로그인 일경우 DataContainer setting.
			currentDC = new DataContainer();
			currentDC.setParameter("GUBUN", "LOGOUT");
			currentDC.setParameter("_biz_id", userInfo.getId());
			currentDC.setParameter("requestIp",userInfo.getValue("IP_ADDRESS"));
			currentDC.setParameter("sessionId",userInfo.getValue("SESSION_ID"));			

			// call delegator 
			delegator.delegate(request.getRequestURI(), task, null, null, currentDC, null);
		}
	}

	/**
	 * 로그아웃 작업에 대한 후처리 작업을 수행한다. 
	 * 	
	 * @param request Http Servlet 요청
	 * @param response Http Servlet 응답
	 * @exception ServletException 실행 중 예외가 발생하는 경우
	 * @exception IOException 실행 중 예외가 발생하는 경우 
	 */	
	protected void postProcess(HttpServletRequest request, HttpServletResponse response)
		throws IOException, ServletException {
	}

	/**
	 * Logout 완료 시 데이터 정리 혹은 화면 이동을 위한 콜백 메소드 
	 * 
	 * @param request Http Servlet 요청
	 * @param response Http Servlet 응답
	 * @exception Exception 실행 중 예외가 발생하는 경우 
	 */		
	protected abstract void onLogout(HttpServletRequest request, HttpServletResponse response) throws Exception;
}
