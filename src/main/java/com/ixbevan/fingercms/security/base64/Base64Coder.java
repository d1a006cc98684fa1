/*
 * Wraps java.util.Base64 with the standard alphabet and padding; decode reads the text as US-ASCII
 * bytes before decoding.
 */
package com.ixbevan.fingercms.security.base64;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 인코딩/디코딩
 */
public class Base64Coder {

	public static char[] encode(byte[] in) {
		return Base64.getEncoder().encodeToString(in).toCharArray();
	}

	/**
	 * Base64 가 아닌 문자열이면 IllegalArgumentException
	 */
	public static byte[] decode(String s) {
		return Base64.getDecoder().decode(s.getBytes(StandardCharsets.US_ASCII));
	}
}
