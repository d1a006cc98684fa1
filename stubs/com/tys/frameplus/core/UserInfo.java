/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 로그인 사용자 정보: 아이디와 이름붙은 값들.
 */
public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public UserInfo(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public String toString() {
		return "UserInfo[id=" + id + ", " + values + "]";
	}
}
