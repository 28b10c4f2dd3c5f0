package com.vallenix.android.common.exception;

/**
 * JSON text could not be parsed or mapped to the requested type.
 */
public class JsonException extends DecodeResponseException {

	private static final long serialVersionUID = 1L;

	public JsonException(Throwable throwable) {
		super(throwable);
	}
}
