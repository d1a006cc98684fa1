package com.ixbevan.frameplus.app.login;

import com.ixbevan.frameplus.log.DebugLogger;
import com.ixbevan.frameplus.xframe.Util;
import com.tys.frameplus.core.BizBroker;
import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.GenericController;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.property.FramePlusProperties;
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

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public abstract class GenericMultiLoginController extends GenericController {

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
	 * 혹은 post로 전달되는 로그인 작업을 수행한다. 
	 * 
	 * @param request Http Servlet  요청
	 * @param response Http Servlet 응답
	 * @exception ServletException 실행 중 예외가 발생하는 경우
	 * @exception IOException 실행 중 예외가 발생하는 경우 
	 */
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		IPublish publish = PublishFactory.getInstance().getPublish(request);
		UserInfo userInfo = null;

		String id = null;
		String password = null;

		// 로그인 화면에서 넘겨주는 아이디와 패스워드를 읽어들임.
		// 1. Get paramater 
		id = request.getParameter("_biz_id"); 
		password = request.getParameter("_biz_password");


		
		if(checkDupLogin) {
			LoginManager loginManager = LoginManager.getInstance();
			int loginStatus = loginManager.procForceNewLogin(request);
	
			switch(loginStatus) {
				case LoginManager.CONFIRM_LOGIN :
					// 강제 새 로그인: 임시 저장된 비밀번호를 사용한다.
					password = loginManager.getTempPassword(request.getSession(false));
					break;
				case LoginManager.CONFIRM_CANCEL :
					// 중복 로그인: 로그인 화면으로 돌려보낸다.
					publish.loginPublish(request, response);
					return;
				default :
					break;	// 아무런 일도 하지 않는다.
			}
		}

		if ((id == null)
			|| (id.equals(""))
			|| (password == null)
			|| (password.equals(""))) {
			// ID & Password
			FramePlusLogManager.getFramePlusLogger().error(
				FramePlusLogManager.Category.FRAMEWORK,
				null,
				null,
				"로그인 정보가 부족합니다.");

			Message message = MessageManager.getInstance().createMessage("LXXF006");

			publish.loginPublish(message, request, response);
			return;
		}


		// 2. Process 
		// Do login
		try {
			userInfo = login(id, password, request, response);
		}
		catch (AppException ae) {
			FramePlusLogManager.getFramePlusLogger().error(FramePlusLogManager.Category.APPLICATION, null, null, ae.getMessage());

			Message message = MessageManager.getInstance().createMessage(ae);
			publish.loginPublish(message, request, response);
			return;
		} catch (AppEJBException aejbe) {
			FramePlusLogManager.getFramePlusLogger().error(FramePlusLogManager.Category.APPLICATION, null, null, aejbe.getMessage());

			Message message = MessageManager.getInstance().createMessage(aejbe);
			publish.loginPublish(message, request, response);
			return;
		}

		if (userInfo == null) {
			FramePlusLogManager.getFramePlusLogger().error(
				FramePlusLogManager.Category.FRAMEWORK,
				null,
				null,
				"사용자 인증에 실패하였습니다.");

			Message message = MessageManager.getInstance().createMessage("LXXF007");
			publish.loginPublish(message, request, response);
			return;
		}

		// 로그인 중복 검사
		if(checkDupLogin) {
			LoginManager loginManager = LoginManager.getInstance();
			if (loginManager.procCheckDupLogin(request, id, password)) {
				publish.loginPublish(request, response);
				return;
			}
		}

		// 3. Login 성공  
		// 로그인 성공 후 처리 
		// login 성공 후 사용자 세션에 정보 등록 
		HttpRequestUtil.setUserInfo(request, userInfo);
		HttpRequestUtil.setSubSystemId(request, request.getParameter("_biz_subsystem_id"));

		try {
			onLoginSuccess(id, password, request, response);
		}
		catch (Exception e) { 
			FramePlusLogManager.getFramePlusLogger().error(FramePlusLogManager.Category.APPLICATION, null, null, e.toString());

			Message message = MessageManager.getInstance().createMessage(e);
			publish.loginPublish(message, request, response);
			return;
		}


		HttpSession session = null;
		session = request.getSession(false);
		
		FramePlusProperties properties = FramePlusProperties.getInstance();
		int time = 0;
		
		try {
			time = Integer.parseInt(properties.getProperty("WebApplication.Session.Timeout", "1800"));
		} catch(NumberFormatException nfE) {
			time = 1800;
		}
			
		session.setMaxInactiveInterval(time);

		// 4. 결과 화면 전달 
		// 로그인 성공 페이지로 이동 
		// FramePlus Task 객체에서 response uri 를 가져오지 못하는 경우 기본
		// uri 를 세팅한다. 

		TaskManager taskMgr = TaskManager.getInstance();

		String taskId = "FramePlusLogin_" + HttpRequestUtil.getSubSystemId(request);
		Task task = taskMgr.getTask(taskId);
		
		String targetURI = task.getResponseURI();
		
		if (targetURI == null || targetURI.equals("")) {
			targetURI = properties.getPropertyURI("WebApplication.ResponseURI_??.LoginWelcome", HttpRequestUtil.getSubSystemId(request));
		}

		publish.publish(targetURI, request, response);
	}

	/**
	 * 로그인 처리를 수행한다. 
	 * 	
	 * @param id 사용자 아이디
	 * @param password 사용자 암호
	 * @param request Http request
	 * @param response Http response 
	 * @return UserInfo 사용자 정보 객체
	 * @exception AppException 애플리케이션 예외 발생하는 경우
	 * @exception AppEJBException EJB 실행 중 예외가 발생하는 경우
	 */
	protected UserInfo login(
		String id,
		String password,
		HttpServletRequest request,
		HttpServletResponse response)
		throws AppException, AppEJBException {
		
		TaskManager taskMgr = null;
		Task task = null;

		taskMgr = TaskManager.getInstance();

		String taskId = "FramePlusLogin_" + request.getParameter("_biz_subsystem_id");
		Logger logger = DebugLogger.getLogger(Util.nvl(taskId));
		task = taskMgr.getTask(taskId);
		BizBroker delegator = null;
		DataContainer currentDC = null;
		DataContainer resultDC = null;
		UserInfo userInfo = null;

		// 일반적인 로그인 일경우 
		currentDC = new DataContainer();
		currentDC.setParameter("GUBUN", "LOGIN");
		currentDC.setParameter("_biz_id", id);
		currentDC.setParameter("_biz_password", password);			
		String requestIp = request.getRemoteAddr();
		currentDC.setParameter("requestIp", requestIp);
		currentDC.setParameter("sessionId", request.getSession(true).getId());
		// 비밀번호가 로그에 남지 않도록 아이디와 IP만 기록한다.
		logger.debug("GUBUN=LOGIN, _biz_id=" + id + ", requestIp=" + requestIp);
		
		delegator = new BizBroker();
		resultDC = delegator.delegate(request.getRequestURI(), task, null, null, currentDC, null);
		
		// Check exception

		if (resultDC.hasException()) {
			Exception ex = resultDC.getException();
			if (ex instanceof AppEJBException)
				throw (AppEJBException)ex;
			else if (ex instanceof AppException)
				throw (AppException)ex;
			else
				throw new AppException(ex);
		}

		userInfo = (UserInfo)resultDC.getObject("UserInfo");
		if (userInfo == null) {
			return null;	// 호출한 곳에서 인증 실패(LXXF007)로 처리한다.
		}
		userInfo.setValue("IP_ADDRESS", requestIp);
		userInfo.setValue("SESSION_ID", request.getSession(true).getId());
		
		return userInfo;
	}

	/**
	 * 로그인 성공 후의 후처리를 담당하는 콜백 메소드   
	 * 
	 * @param id 입력한 id 
	 * @param password 입력한 패스워드 
	 * @param request Http Servlet  요청
	 * @param response Http Servlet 응답
	 * @exception Exception 실행 중 예외가 발생하는 경우 
	 */
	protected abstract void onLoginSuccess(String id, String password, HttpServletRequest request, HttpServletResponse response)
		throws Exception;
}
