/*
 * Sends GET or any-method requests through a new HttpUtils for each call. It adapts the string
 * callback to RequestModelListener, forwarding start, success and failure unchanged. Listeners
 * receive the response as ResponseInfo<String> through the generic onSuccess.
 */
package com.garnovik.model;

import com.garnovik.interfaces.RequestModelListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 通过 xUtils HttpUtils 发送请求，结果转交 RequestModelListener
 */
public class RequestModelImpl {

	/** GET 请求 */
	public void sendRequest(String url, RequestModelListener listener) {
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, callBack(listener));
	}

	public void sendRequest(HttpRequest.HttpMethod method, String url, RequestParams params, RequestModelListener listener) {
		// params are passed as given, so a null params sends the request with no parameters.
		new HttpUtils().send(method, url, params, callBack(listener));
	}

	/**
	 * One adapter per request captures its listener; nothing is shared between calls.
	 */
	private RequestCallBack<String> callBack(final RequestModelListener listener) {
		return new RequestCallBack<String>() {
			@Override
			public void onStart() {
				listener.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listener.onSuccess(responseInfo);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onError(error, msg);
			}
		};
	}
}
