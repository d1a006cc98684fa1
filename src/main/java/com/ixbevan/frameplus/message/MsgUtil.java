/*
 * Static shortcuts over the MessageManager singleton: msg overloads return a Message for an id
 * with optional substitution values, and text overloads return that Message's getText(). Overloads
 * that take a single value or a single array pass it as both the DB values and the plain values.
 */
package com.ixbevan.frameplus.message;

import com.tys.frameplus.message.Message;
import com.tys.frameplus.message.MessageManager;

/**
 * 메시지 ID를 이용해서 메시지를 얻어오며, 해당 ID의 치환자를 입력할 수 있다.
 */

public class MsgUtil {

	public static Message msg(String messageId, String[] dBValues, String[] values) {
		return MessageManager.getInstance().createMessage(messageId, dBValues, values);
	}

	public static Message msg(String messageId, String dBValue, String value) {
		return MessageManager.getInstance().createMessage(messageId, dBValue, value);
	}

	/**
	 * The same array is passed twice, so the DB substitutions and the plain substitutions are
	 * identical.
	 */
	public static Message msg(String messageId, String[] values) {
		return MessageManager.getInstance().createMessage(messageId, values, values);
	}

	public static Message msg(String messageId, String value) {
		return MessageManager.getInstance().createMessage(messageId, value, value);
	}

	public static Message msg(String messageId) {
		return MessageManager.getInstance().createMessage(messageId);
	}

	public static String text(String messageId, String[] dBValues, String[] values) {
		return msg(messageId, dBValues, values).getText();
	}

	public static String text(String messageId, String dBValue, String value) {
		return msg(messageId, dBValue, value).getText();
	}
	
	/**
	 * Calls the three-argument array overload directly, giving the same result as msg(messageId,
	 * values).getText().
	 */
	public static String text(String messageId, String[] values) {
		return msg(messageId, values, values).getText();
	}

	public static String text(String messageId, String value) {
		return msg(messageId, value, value).getText();
	}

	public static String text(String messageId) {
		return msg(messageId).getText();
	}

}
