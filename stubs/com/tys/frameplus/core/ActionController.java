/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import com.tys.frameplus.core.parse.DefaultHttpParser;
import com.tys.frameplus.core.publish.IPublish;
import com.tys.frameplus.core.publish.PublishFactory;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.core.task.TaskManager;
import com.tys.frameplus.message.MessageManager;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 태스크를 찾고, 요청을 DataContainer 로 파싱하여 BizBroker 를 부르고, 결과를 JSP 로 보여준다.
 */
public class ActionController extends GenericController {

	private static final long serialVersionUID = 1L;

	protected TaskManager m_bizMap = TaskManager.getInstance();

	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {

		UserInfo userInfo = HttpRequestUtil.getUserInfo(request);
		IPublish publish = PublishFactory.getInstance().getPublish(request);

		Task task = m_bizMap.getTask(request);
		if (task == null) {
			String taskID = HttpRequestUtil.getTaskID(request);
			publish.errorPublish(MessageManager.getInstance().createMessage("XXXF007", taskID, taskID), request, response);
			return;
		}
		if (task.isSkip()) {
			publish.skipBizPublish(userInfo, task, request, response);
			return;
		}

		DataContainer currentDC = new DataContainer();
		DataContainer originalDC = new DataContainer();
		new DefaultHttpParser().parse(request, currentDC, originalDC);

		// multipart 폼의 _biz_op 는 파싱한 뒤에야 읽을 수 있다.
		AuthInfo authInfo = HttpRequestUtil.getAuthInfo(request);
		if (authInfo != null && authInfo.getRequestOp().length() == 0) {
			authInfo.setRequestOp(currentDC.getParameter("_biz_op"));
		}

		DataContainer resultDC = callBizBroker(request.getRequestURI(), task, userInfo, authInfo, currentDC, originalDC);
		publish.publish(userInfo, task, resultDC, currentDC, request, response);
	}

	protected DataContainer callBizBroker(String requestURI, Task task, UserInfo userInfo, AuthInfo authInfo,
			DataContainer currentDC, DataContainer originalDC) {
		return new BizBroker().delegate(requestURI, task, userInfo, authInfo, currentDC, originalDC);
	}
}
