/*
 * Turns a GET answer into one JSON object and hands it to the subclass's decodeJson; AbstractApi
 * calls decodeResponse only after the status check passes.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * GET request whose answer is one JSON object.
 */
public abstract class AbsGetJsonApi<FORM extends IForm, RESULT> extends AbsGetApi<FORM, RESULT> {

    public AbsGetJsonApi(String url, FORM form) {
        super(url, form);
    }

    public AbsGetJsonApi(String url, FORM form, ApiCallback<RESULT> callback) {
        super(url, form, callback);
    }

    /**
     * Final, so subclasses supply only decodeJson; a DecodeResponseException thrown here becomes a
     * RequestAbortedException in execute when the request was cancelled.
     */
    @Override
    protected final RESULT decodeResponse(HttpResponse response) throws DecodeResponseException {
        return decodeJson(HttpUtils.responseToJson(response));
    }

    protected abstract RESULT decodeJson(JSONObject json) throws DecodeResponseException;
}
