/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.task;

/**
 * task.properties 에 설정된 태스크 하나.
 */
public class Task {

	private final String bizClass;
	private final String responseURI;
	private final String failURI;
	private final boolean skip;
	private final boolean loginRequired;
	private final String[] roles;

	public Task(String bizClass, String responseURI, String failURI,
			boolean skip, boolean loginRequired, String[] roles) {
		this.bizClass = bizClass;
		this.responseURI = responseURI;
		this.failURI = failURI;
		this.skip = skip;
		this.loginRequired = loginRequired;
		this.roles = roles;
	}

	public String getBizClass() {
		return bizClass;
	}

	public String getResponseURI() {
		return responseURI;
	}

	public String getFailURI() {
		return failURI;
	}

	public boolean isSkip() {
		return skip;
	}

	public boolean isLoginRequired() {
		return loginRequired;
	}

	/**
	 * 허용된 역할들. 비어 있으면 권한 검사를 하지 않는다.
	 */
	public String[] getRoles() {
		return roles;
	}
}
