package com.vallenix.android.common.exception;

/**
 * A failed API call: the request could not be made, the server answered with an error status,
 * or the answer could not be decoded.
 */
public class ApiException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiException(String detailMessage) {
		super(detailMessage);
	}

	public ApiException(Throwable throwable) {
		super(throwable);
	}
}
