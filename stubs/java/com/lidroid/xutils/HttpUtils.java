// Replacement for xUtils 2's HttpUtils: real HTTP over HttpURLConnection on a worker thread, each callback
// posted to the main looper.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final int TIMEOUT = 15 * 1000;
	private static final Executor EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	public HttpUtils configCurrentHttpCacheExpiry(long currRequestExpiry) {
		// This replacement keeps no response cache, so it has no expiry to set.
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	@SuppressWarnings("unchecked")
	public <T> void send(HttpRequest.HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			main.post(callBack::onStart);
			try {
				String result = request(method, url, params, callBack, main);
				main.post(() -> callBack.onSuccess(new ResponseInfo<T>((T) result)));
			} catch (HttpException e) {
				main.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		});
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<?> callBack, Handler main) throws HttpException {
		try {
			StringBuilder fullUrl = new StringBuilder(url);
			if (params != null) {
				for (Map.Entry<String, String> param : params.getQueryStringParams().entrySet()) {
					String value = param.getValue() == null ? "" : param.getValue();
					fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(param.getKey(), "UTF-8"))
							.append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpRequest.HttpMethod.POST) {
				conn.setDoOutput(true);
				if (params == null || params.getFileParams().isEmpty()) {
					conn.getOutputStream().close();
				} else {
					writeMultipart(conn, params.getFileParams(), callBack, main);
				}
			}
			int code = conn.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					body.write(buffer, 0, n);
				}
			}
			// Download progress is reported once, after the whole body has been read, with total
			// and current both equal to the body's length in bytes; xUtils instead calls onLoading
			// as the body arrives.
			long length = body.size();
			main.post(() -> callBack.onLoading(length, length, false));
			return body.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	// multipart/form-data with one part per file, streamed at its exact length so onLoading follows the upload
	private static void writeMultipart(HttpURLConnection conn, Map<String, File> files, RequestCallBack<?> callBack,
			Handler main) throws IOException {
		String boundary = UUID.randomUUID().toString();
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		byte[] end = ("--" + boundary + "--\r\n").getBytes("UTF-8");
		List<byte[]> heads = new ArrayList<byte[]>();
		long total = end.length;
		for (Map.Entry<String, File> part : files.entrySet()) {
			byte[] head = ("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part.getKey()
					+ "\"; filename=\"" + part.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8");
			heads.add(head);
			total += head.length + part.getValue().length() + 2;
		}
		conn.setFixedLengthStreamingMode(total);
		long allBytes = total;
		long current = 0;
		main.post(() -> callBack.onLoading(allBytes, 0, true));
		try (OutputStream out = conn.getOutputStream()) {
			int i = 0;
			for (File file : files.values()) {
				byte[] head = heads.get(i++);
				out.write(head);
				current += head.length;
				try (InputStream in = new FileInputStream(file)) {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
						long sent = current += n;
						main.post(() -> callBack.onLoading(allBytes, sent, true));
					}
				}
				out.write('\r');
				out.write('\n');
				current += 2;
			}
			out.write(end);
		}
		main.post(() -> callBack.onLoading(allBytes, allBytes, true));
	}
}
