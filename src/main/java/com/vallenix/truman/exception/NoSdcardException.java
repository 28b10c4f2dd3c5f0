/*
 * FbException subclass whose no-argument constructor always sets the fixed message "No sdcard!".
 */
package com.vallenix.truman.exception;

import com.vallenix.android.common.exception.FbException;

public class NoSdcardException extends FbException {
    public NoSdcardException() {
        super("No sdcard!");
    }
}
