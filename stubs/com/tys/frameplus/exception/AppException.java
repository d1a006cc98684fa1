/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.exception;

/**
 * 업무 예외(checked). 메시지 아이디와 치환값을 가진다.
 */
public class AppException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String messageId;
	private final String[] dBValues;
	private final String[] values;

	public AppException(String messageId, String dBValue, String value) {
		this(null, messageId, dBValue, value);
	}

	public AppException(Throwable cause) {
		this(cause, "COM-E000", String.valueOf(cause), String.valueOf(cause));
	}

	public AppException(Throwable cause, String messageId) {
		this(cause, messageId, null, null);
	}

	public AppException(Throwable cause, String messageId, String dBValue, String value) {
		super(messageId, cause);
		this.messageId = messageId;
		this.dBValues = new String[] { dBValue };
		this.values = new String[] { value };
	}

	public String getMessageId() {
		return messageId;
	}

	public String[] getDBValues() {
		return dBValues;
	}

	public String[] getValues() {
		return values;
	}
}
