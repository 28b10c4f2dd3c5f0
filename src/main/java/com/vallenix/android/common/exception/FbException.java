package com.vallenix.android.common.exception;

/**
 * Base of the app's own checked exceptions outside the API calls.
 */
public class FbException extends Exception {

	private static final long serialVersionUID = 1L;

	public FbException(String detailMessage) {
		super(detailMessage);
	}
}
