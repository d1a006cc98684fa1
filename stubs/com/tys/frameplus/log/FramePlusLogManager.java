/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.log;

import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.UserInfo;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * 프레임워크 로그: log4j 로거 "frameplus" 에 범주, 사용자, 태스크와 함께 남긴다.
 */
public class FramePlusLogManager {

	public enum Category { FRAMEWORK, APPLICATION }

	private static final Logger LOGGER = Logger.getLogger("frameplus");

	private static final IFramePlusLog LOG = new IFramePlusLog() {
		public void debug(Category category, UserInfo userInfo, AuthInfo authInfo, String message) {
			log(Level.DEBUG, category, userInfo, authInfo, message, null);
		}

		public void info(Category category, UserInfo userInfo, AuthInfo authInfo, String message) {
			log(Level.INFO, category, userInfo, authInfo, message, null);
		}

		public void error(Category category, UserInfo userInfo, AuthInfo authInfo, String message) {
			log(Level.ERROR, category, userInfo, authInfo, message, null);
		}

		public void error(Category category, UserInfo userInfo, AuthInfo authInfo, String message, Throwable t) {
			log(Level.ERROR, category, userInfo, authInfo, message, t);
		}
	};

	private static void log(Level level, Category category, UserInfo userInfo, AuthInfo authInfo,
			String message, Throwable t) {
		LOGGER.log(level, "[" + category + "]"
			+ (userInfo == null ? "" : " user=" + userInfo.getId())
			+ (authInfo == null ? "" : " task=" + authInfo.getTaskId())
			+ " " + message, t);
	}

	public static IFramePlusLog getFramePlusLogger() {
		return LOG;
	}
}
