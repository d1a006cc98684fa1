/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.task;

import com.tys.frameplus.core.property.FramePlusProperties;
import com.tys.frameplus.util.http.HttpRequestUtil;

import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

/**
 * FRAMEPLUS_HOME/config/task.properties 의 태스크들.
 * 키: &lt;id&gt;.class, .response, .fail, .skip, .login, .roles (쉼표로 구분)
 */
public class TaskManager {

	private static TaskManager instance = null;

	private final Properties tasks = FramePlusProperties.load("task.properties");

	private TaskManager() {
	}

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * 업무 클래스도 응답 URI 도 없는 아이디는 null.
	 */
	public Task getTask(String taskId) {
		String bizClass = tasks.getProperty(taskId + ".class");
		String responseURI = tasks.getProperty(taskId + ".response");
		if (bizClass == null && responseURI == null) {
			return null;
		}
		String roles = tasks.getProperty(taskId + ".roles", "").trim();
		return new Task(bizClass, responseURI, tasks.getProperty(taskId + ".fail"),
			"true".equals(tasks.getProperty(taskId + ".skip")),
			"true".equals(tasks.getProperty(taskId + ".login")),
			roles.length() == 0 ? new String[0] : roles.split("\\s*,\\s*"));
	}

	public Task getTask(HttpServletRequest request) {
		return getTask(HttpRequestUtil.getTaskID(request));
	}
}
