/*
 * Builds a GET request for AbstractApi, putting the form's parameters in the query string;
 * subclasses decode the answer.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * GET request; the form goes into the query string.
 */
public abstract class AbsGetApi<FORM extends IForm, RESULT> extends AbstractApi<FORM, RESULT> {

    public AbsGetApi(String url, FORM form) {
        super(url, form);
    }

    public AbsGetApi(String url, FORM form, ApiCallback<RESULT> callback) {
        super(url, form, callback);
    }

    @Override
    protected HttpUriRequest createRequest(String url, FORM form) {
        // urlWithParams joins with "&" when the url already has a "?", and leaves the url
        // unchanged for a null or empty form.
        return new HttpGet(urlWithParams(url, form));
    }
}
