// Replacement for xUtils 2's HttpException: a failed request (HTTP status at or above 300, or an I/O error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

	/**
	 * The status is only in the message; xUtils also keeps it as a code.
	 */
	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
