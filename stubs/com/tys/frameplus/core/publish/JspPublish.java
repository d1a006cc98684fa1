/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.publish;

import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.property.FramePlusProperties;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.message.Message;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * frameplus.properties 나 태스크의 URI 로 forward 한다. 메시지는 결과 DataContainer 에 담아 요청에 둔다.
 */
public class JspPublish implements IPublish {

	private String responseURI(String kind, HttpServletRequest request) {
		return FramePlusProperties.getInstance().getPropertyURI("WebApplication.ResponseURI_??." + kind,
			HttpRequestUtil.getSubSystemId(request));
	}

	public void loginPublish(Message msg, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		publish(responseURI("Login", request), msg, request, response);
	}

	public void loginPublish(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		publish(responseURI("Login", request), request, response);
	}

	public void errorPublish(Message msg, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		DataContainer resultDC = new DataContainer();
		resultDC.setErrorMessage(msg);
		HttpRequestUtil.setResultDC(request, resultDC);
		publish(responseURI("Error", request), request, response);
	}

	public void publish(String target, Message msg, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		DataContainer resultDC = new DataContainer();
		resultDC.setMessage(msg);
		HttpRequestUtil.setResultDC(request, resultDC);
		publish(target, request, response);
	}

	public void publish(String target, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		if (target == null) {
			throw new ServletException("[Error] Target URI has no value.");
		}
		request.getRequestDispatcher(target).forward(request, response);
	}

	/**
	 * 오류 결과는 태스크의 fail URI(없으면 Error 페이지)로, 그 밖에는 태스크의 response URI 로.
	 */
	public void publish(UserInfo userInfo, Task task, DataContainer resultDC, DataContainer currentDC,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpRequestUtil.setResultDC(request, resultDC);
		if (resultDC == null || resultDC.isErrorMessage()) {
			String failURI = task.getFailURI();
			publish(failURI == null || failURI.length() == 0 ? responseURI("Error", request) : failURI, request, response);
		} else {
			publish(task.getResponseURI(), request, response);
		}
	}

	public void skipBizPublish(UserInfo userInfo, Task task, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
		publish(task.getResponseURI(), request, response);
	}
}
