/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.message;

import com.tys.frameplus.core.property.FramePlusProperties;
import com.tys.frameplus.exception.AppEJBException;
import com.tys.frameplus.exception.AppException;

import java.util.Properties;

/**
 * FRAMEPLUS_HOME/config/message.properties 의 "ID=심각도|내용" 으로 메시지를 만든다.
 * 내용의 {0}, {1} ... 은 values 로(null 이면 dBValues 로) 채운다. 없는 아이디는 아이디 자체가 내용이 된다.
 */
public class MessageManager {

	private static MessageManager instance = null;

	private final Properties messages = FramePlusProperties.load("message.properties");

	private MessageManager() {
	}

	public static synchronized MessageManager getInstance() {
		if (instance == null) {
			instance = new MessageManager();
		}
		return instance;
	}

	public Message createMessage(String messageId) {
		return createMessage(messageId, (String[]) null, (String[]) null);
	}

	public Message createMessage(String messageId, String dBValue, String value) {
		return createMessage(messageId, new String[] { dBValue }, new String[] { value });
	}

	public Message createMessage(String messageId, String[] dBValues, String[] values) {
		String def = messages.getProperty(messageId);
		if (def == null) {
			return new Message(messageId, messageId, 3);
		}
		int bar = def.indexOf('|');
		String text = def.substring(bar + 1);
		for (int i = 0; values != null && i < values.length; i++) {
			String value = values[i] != null ? values[i] : (dBValues != null && i < dBValues.length ? dBValues[i] : null);
			text = text.replace("{" + i + "}", value == null ? "" : value);
		}
		return new Message(messageId, text, Integer.parseInt(def.substring(0, bar).trim()));
	}

	/**
	 * AppException, AppEJBException 은 그 메시지 아이디로, 그 밖의 예외는 COM-E000 으로.
	 */
	public Message createMessage(Exception e) {
		if (e instanceof AppException) {
			AppException ae = (AppException) e;
			return createMessage(ae.getMessageId(), ae.getDBValues(), ae.getValues());
		}
		if (e instanceof AppEJBException) {
			AppEJBException ae = (AppEJBException) e;
			return createMessage(ae.getMessageId(), ae.getDBValues(), ae.getValues());
		}
		return createMessage("COM-E000", e.toString(), e.toString());
	}
}
