/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.common;

public class Constant {

	/**
	 * FRAMEPLUS_HOME: the system property frameplus.home, else the environment variable.
	 */
	public static final String FRAMEPLUS_HOME = System.getProperty("frameplus.home", System.getenv("FRAMEPLUS_HOME"));
}
