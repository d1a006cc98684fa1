/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.message;

/**
 * 메시지 아이디, 내용과 심각도(1 정보, 2 경고, 3 오류).
 */
public class Message {

	private final String id;
	private final String text;
	private final int severity;

	public Message(String id, String text, int severity) {
		this.id = id;
		this.text = text;
		this.severity = severity;
	}

	public String getID() {
		return id;
	}

	public String getText() {
		return text;
	}

	public int getSeverity() {
		return severity;
	}

	public String toString() {
		return "[" + id + "] " + text;
	}
}
