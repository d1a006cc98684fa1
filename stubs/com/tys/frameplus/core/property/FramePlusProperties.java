/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.property;

import com.tys.frameplus.common.Constant;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * FRAMEPLUS_HOME/config/frameplus.properties 의 설정.
 */
public class FramePlusProperties {

	private static FramePlusProperties instance = null;

	private final Properties props = load("frameplus.properties");

	private FramePlusProperties() {
	}

	public static synchronized FramePlusProperties getInstance() {
		if (instance == null) {
			instance = new FramePlusProperties();
		}
		return instance;
	}

	public String getProperty(String key) {
		return props.getProperty(key);
	}

	public String getProperty(String key, String defaultValue) {
		return props.getProperty(key, defaultValue);
	}

	public String getPropertyURI(String key) {
		return getPropertyURI(key, null);
	}

	/**
	 * key 의 "??" 를 서브시스템 아이디로 바꾸어 읽는다. 아이디가 없으면 기본 서브시스템.
	 */
	public String getPropertyURI(String key, String subSystemId) {
		String sub = (subSystemId == null || subSystemId.length() == 0)
			? props.getProperty("DefaultSubSystemId") : subSystemId;
		return props.getProperty(key.replace("??", sub));
	}

	/**
	 * FRAMEPLUS_HOME/config 아래의 UTF-8 properties 파일을 읽는다.
	 */
	public static Properties load(String fileName) {
		Properties p = new Properties();
		try (Reader in = new InputStreamReader(
				new FileInputStream(Constant.FRAMEPLUS_HOME + "/config/" + fileName), StandardCharsets.UTF_8)) {
			p.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return p;
	}
}
