package com.vallenix.android.common.network.api.callback;

import com.vallenix.android.common.network.api.WebRequestResult;

/**
 * Receives the steps of a WebRequest batch, on the main thread.
 */
public interface WebRequestCallback {

    void onStart();

    /**
     * At least one API of the batch gave a result.
     */
    void onSuccess(WebRequestResult result);

    /**
     * No API of the batch gave a result.
     */
    void onFail();

    void onFinish();
}
