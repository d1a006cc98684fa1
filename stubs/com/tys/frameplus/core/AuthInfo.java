/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import com.tys.frameplus.core.task.Task;

/**
 * 요청의 태스크 아이디, 처리구분(_biz_op)과 태스크 설정.
 */
public class AuthInfo {

	private final String taskId;
	private final Task task;
	private String requestOp;

	public AuthInfo(String taskId, String requestOp, Task task) {
		this.taskId = taskId;
		this.requestOp = requestOp == null ? "" : requestOp;
		this.task = task;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getRequestOp() {
		return requestOp;
	}

	public void setRequestOp(String requestOp) {
		this.requestOp = requestOp == null ? "" : requestOp;
	}

	public Task getTask() {
		return task;
	}
}
