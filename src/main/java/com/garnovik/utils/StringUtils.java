package com.garnovik.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL-encodes in form style with UTF-8, so a space becomes '+'. An unsupported-charset error is
 * rethrown as an unchecked exception.
 */
public class StringUtils {

	/**
	 * 按 UTF-8 进行 URL 编码
	 */
	public static String UTF8Parse(String str) {
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
