package com.vallenix.android.common.network.http;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;

/**
 * The outcome of one request: its result, or the exception that ended it.
 */
public class HttpTaskResult<T> {

    public T result;

    public ApiException exception;

    public RequestAbortedException abortedException;

    public HttpTaskResult(T result) {
        this.result = result;
    }

    public HttpTaskResult(ApiException exception) {
        this.exception = exception;
    }

    public HttpTaskResult(RequestAbortedException abortedException) {
        this.abortedException = abortedException;
    }
}
