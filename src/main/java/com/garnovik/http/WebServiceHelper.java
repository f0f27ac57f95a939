/*
 * Passes the URL straight to HttpRequest.getContent, so it also blocks and throws on non-200
 * answers.
 */
package com.garnovik.http;

import java.io.IOException;

/**
 * 服务端文本读取，由 HttpRequest 完成
 */
public class WebServiceHelper {

	public static String getContent(String url) throws IOException {
		return HttpRequest.getContent(url);
	}
}
