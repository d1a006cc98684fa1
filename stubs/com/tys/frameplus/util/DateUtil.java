/*
 * Stand-in for the FramePlus framework (not the real product): only what this project calls.
 */
package com.tys.frameplus.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * 오늘 날짜. type 2 는 yyyyMMdd, 그 밖에는 yyyy-MM-dd.
	 */
	public static String currentDate(int type) {
		return new SimpleDateFormat(type == 2 ? "yyyyMMdd" : "yyyy-MM-dd").format(new Date());
	}

	/**
	 * 현재 시각 HHmmssSSS 의 앞 length 자리: 6 이면 HHmmss.
	 */
	public static String currentTime(int length) {
		return new SimpleDateFormat("HHmmssSSS").format(new Date()).substring(0, length);
	}
}
