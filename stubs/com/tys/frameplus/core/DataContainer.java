/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import com.tys.frameplus.message.Message;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 파라미터, 객체, 메시지(오류 여부)와 예외를 담아 전달하는 컨테이너.
 */
public class DataContainer {

	private final Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();
	private final Map<String, Object> objects = new LinkedHashMap<String, Object>();
	private Message message;
	private boolean errorMessage;
	private Exception exception;

	public void setParameter(String name, String value) {
		parameters.put(name, new String[] { value });
	}

	public void setParameterValues(String name, String[] values) {
		parameters.put(name, values);
	}

	/**
	 * 없는 이름이면 "".
	 */
	public String getParameter(String name) {
		String[] values = parameters.get(name);
		return (values == null || values.length == 0 || values[0] == null) ? "" : values[0];
	}

	/**
	 * 없는 이름이면 null.
	 */
	public String[] getParameterValues(String name) {
		return parameters.get(name);
	}

	/**
	 * 없거나 숫자가 아니면 0.
	 */
	public int getParameterInt(String name) {
		try {
			return Integer.parseInt(getParameter(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void setObject(String name, Object value) {
		objects.put(name, value);
	}

	public Object getObject(String name) {
		return objects.get(name);
	}

	public void setMessage(Message message) {
		this.message = message;
		this.errorMessage = false;
	}

	public void setErrorMessage(Message message) {
		this.message = message;
		this.errorMessage = true;
	}

	public Message getMessage() {
		return message;
	}

	public boolean isErrorMessage() {
		return errorMessage;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public Exception getException() {
		return exception;
	}

	public boolean hasException() {
		return exception != null;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder("DataContainer[");
		for (Map.Entry<String, String[]> e : parameters.entrySet()) {
			buf.append(e.getKey()).append('=').append(Arrays.toString(e.getValue())).append(' ');
		}
		return buf.append("objects=").append(objects.keySet()).append(']').toString();
	}
}
