/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.publish;

import com.tys.frameplus.core.DataContainer;
import com.tys.frameplus.core.UserInfo;
import com.tys.frameplus.core.task.Task;
import com.tys.frameplus.message.Message;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 처리 결과를 사용자에게 보여주는 방식.
 */
public interface IPublish {

	void loginPublish(Message msg, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;

	void loginPublish(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;

	void errorPublish(Message msg, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;

	void publish(String target, Message msg, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;

	void publish(String target, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;

	void publish(UserInfo userInfo, Task task, DataContainer resultDC, DataContainer currentDC,
			HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException;

	void skipBizPublish(UserInfo userInfo, Task task, HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;
}
