package com.vallenix.android.common.network.api;

import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * PUT request; the form is sent url-encoded as the body. Subclasses may replace the body in
 * onPreProcess.
 */
public abstract class AbsPutApi<FORM extends IForm, RESULT> extends AbstractApi<FORM, RESULT> {

    public AbsPutApi(String url, FORM form, ApiCallback<RESULT> callback) {
        super(url, form, callback);
    }

    @Override
    protected HttpUriRequest createRequest(String url, FORM form) {
        HttpPut put = new HttpPut(url);
        put.setEntity(formEntity(form));
        return put;
    }
}
