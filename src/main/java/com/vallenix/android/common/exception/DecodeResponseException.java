package com.vallenix.android.common.exception;

/**
 * The response arrived but could not be read or turned into the result.
 */
public class DecodeResponseException extends ApiException {

	private static final long serialVersionUID = 1L;

	public DecodeResponseException(String detailMessage) {
		super(detailMessage);
	}

	public DecodeResponseException(Throwable throwable) {
		super(throwable);
	}
}
