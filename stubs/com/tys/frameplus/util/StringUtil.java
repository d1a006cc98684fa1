/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.util;

import java.util.regex.Pattern;

public class StringUtil {

	public static String replace(String src, String from, String to) {
		return src.replace(from, to);
	}

	/**
	 * 빈 문자열은 빈 배열.
	 */
	public static String[] split(String src, String delim) {
		return src.length() == 0 ? new String[0] : src.split(Pattern.quote(delim), -1);
	}

	public static String arrayToString(String[] values, String delim) {
		return String.join(delim, values);
	}
}
