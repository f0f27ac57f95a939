/*
 * Blocking HTTP helpers. getContent sends a GET with 15 s connect and read limits, rejects any
 * status but 200 with an IOException, and decodes the body as UTF-8. The connection is released on
 * every path.
 */
package com.garnovik.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步 HTTP 请求，需在子线程中调用
 */
public class HttpRequest {

	/**
	 * GET 请求，返回 UTF-8 文本；连接失败或非 200 应答时抛出异常
	 */
	public static String getContent(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				// Redirect or error statuses such as 404 throw here, with the code and URL in the
				// message.
				throw new IOException("HTTP " + code + ": " + url);
			}
			return new String(readBody(conn), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 读出应答内容
	 */
	public static byte[] readBody(HttpURLConnection conn) throws IOException {
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies 4 KB chunks until read returns -1 at the end of the stream; the whole body is
		// held in memory.
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
