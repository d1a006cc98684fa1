/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.exception;

/**
 * EJB 형 업무 예외(unchecked). 메시지 아이디와 치환값을 가진다.
 */
public class AppEJBException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	private final String messageId;
	private final String[] dBValues;
	private final String[] values;

	public AppEJBException(String messageId, String dBValue, String value) {
		super(messageId);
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
