package com.vallenix.android.common.exception;

/**
 * The request was cancelled before it finished; not an ApiException, callers catch it apart.
 */
public class RequestAbortedException extends Exception {

	private static final long serialVersionUID = 1L;

	public RequestAbortedException() {
		super();
	}

	public RequestAbortedException(Throwable throwable) {
		super(throwable);
	}
}
