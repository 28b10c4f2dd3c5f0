package com.vallenix.android.common.network.api.callback;

import com.vallenix.android.common.network.api.WebRequestResult;

/**
 * A WebRequestCallback that ignores every step; subclasses override the steps they need.
 */
public class WebRequestEmptyCallback implements WebRequestCallback {

    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(WebRequestResult result) {
    }

    @Override
    public void onFail() {
    }

    @Override
    public void onFinish() {
    }
}
