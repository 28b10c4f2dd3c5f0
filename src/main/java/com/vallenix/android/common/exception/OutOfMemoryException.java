/*
 * Wraps a throwable as an ApiException, passing it straight to the superclass.
 */
package com.vallenix.android.common.exception;

public class OutOfMemoryException extends ApiException {
    public OutOfMemoryException(Throwable e) {
        super(e);
    }
}
