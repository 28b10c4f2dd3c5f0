package com.vallenix.android.uni.exception;

import com.vallenix.android.common.exception.FbException;

/**
 * Thrown where a logged-in user is needed and nobody is logged in.
 */
public class NotLoginException extends FbException {
    public NotLoginException() {
        super("Not login!");
    }
}
