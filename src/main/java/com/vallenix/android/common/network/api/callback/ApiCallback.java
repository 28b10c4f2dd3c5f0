package com.vallenix.android.common.network.api.callback;

import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.HttpStatusException;

/**
 * Receives the steps of an API call. afterDecode runs on the request thread right after the
 * answer is decoded; the others run on the main thread for call() and on the calling thread for
 * syncCall().
 */
public interface ApiCallback<T> {

    void onStart();

    void afterDecode(T data);

    void onSuccess(T data);

    void onFailed(ApiException e);

    /**
     * Returns whether the status was handled; a handled status gets no onFailed.
     */
    boolean onHttpStatusException(HttpStatusException e);

    void onFinish();
}
