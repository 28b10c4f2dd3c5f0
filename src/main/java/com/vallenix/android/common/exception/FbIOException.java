/*
 * An IOException that keeps its own cause field. getCause returns that field and toString appends
 * it. The no-argument and message-only constructors leave it null, so toString then ends with
 * "cause is null".
 */
package com.vallenix.android.common.exception;

import java.io.IOException;

public class FbIOException extends IOException {

    private static final long serialVersionUID = -6206807135350368619L;

    private Throwable cause;

    public FbIOException() {
        super();
    }

    public FbIOException(String msg, Throwable throwable) {
        this(msg);
        cause = throwable;
    }

    public FbIOException(String detailMessage) {
        super(detailMessage);
    }

    public FbIOException(Throwable throwable) {
        // The message becomes "cause=" plus the throwable's toString, so the cause shows even
        // where only the message is logged.
        this("cause=" + throwable);
        cause = throwable;
    }

    @Override
    public Throwable getCause() {
        return cause;
    }

    @Override
    public String toString() {
        return super.toString() + " \ncause is " + this.cause;
    }

}
