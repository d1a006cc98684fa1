/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.log;

import com.tys.frameplus.core.AuthInfo;
import com.tys.frameplus.core.UserInfo;

public interface IFramePlusLog {

	void debug(FramePlusLogManager.Category category, UserInfo userInfo, AuthInfo authInfo, String message);

	void info(FramePlusLogManager.Category category, UserInfo userInfo, AuthInfo authInfo, String message);

	void error(FramePlusLogManager.Category category, UserInfo userInfo, AuthInfo authInfo, String message);

	void error(FramePlusLogManager.Category category, UserInfo userInfo, AuthInfo authInfo, String message, Throwable t);
}
