/*
 * Callback contract: onStart before the request, then either onSuccess with the raw response or
 * onError with the exception and message.
 */
package com.garnovik.interfaces;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

/**
 * RequestModelImpl 的请求回调
 */
public interface RequestModelListener {

	void onStart();

	<T> void onSuccess(ResponseInfo<T> response);

	void onError(HttpException exception, String error);
}
