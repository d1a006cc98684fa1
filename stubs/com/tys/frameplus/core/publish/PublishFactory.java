/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.core.publish;

import javax.servlet.http.HttpServletRequest;

public class PublishFactory {

	private static final PublishFactory instance = new PublishFactory();

	public static PublishFactory getInstance() {
		return instance;
	}

	/**
	 * JSP 로 forward 하는 publish.
	 */
	public IPublish getPublish(HttpServletRequest request) {
		return new JspPublish();
	}
}
