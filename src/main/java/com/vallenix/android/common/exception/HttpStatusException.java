package com.vallenix.android.common.exception;

/**
 * The server answered with a status code the call does not accept.
 */
public class HttpStatusException extends ApiException {

	private static final long serialVersionUID = 1L;

	private final int statusCode;

	public HttpStatusException(int statusCode) {
		super("http status " + statusCode);
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
