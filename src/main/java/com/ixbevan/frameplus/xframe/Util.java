package com.ixbevan.frameplus.xframe;

public class Util
{
	/**
	 * null 이면 "" 을 돌려준다.
	 */
	public static String nvl(String s)
	{
		return s == null ? "" : s;
	}
}
