package com.vallenix.android.common.exception;

/**
 * Checked exception for a failed QR decode; the constructors mirror those of Exception.
 */
public class DecodeQrException extends Exception {
	
	/**
	 * A fixed serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = 2574990950716307526L;

	/**
	 * Instantiates a new decode QR exception.
	 */
	public DecodeQrException() {
		super();
	}

	/**
	 * Instantiates a new decode QR exception.
	 *
	 * @param detailMessage the detail message
	 * @param throwable the throwable
	 */
	public DecodeQrException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	/**
	 * Instantiates a new decode QR exception.
	 *
	 * @param detailMessage the detail message
	 */
	public DecodeQrException(String detailMessage) {
		super(detailMessage);
	}

	/**
	 * Instantiates a new decode QR exception.
	 *
	 * @param throwable the throwable
	 */
	public DecodeQrException(Throwable throwable) {
		super(throwable);
	}
	
}
