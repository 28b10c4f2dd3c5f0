/*
 * Builds a DELETE request for AbstractApi: the form's parameters are appended to the url as a
 * query string, and decoding the answer is left to subclasses.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.network.form.IForm;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * DELETE request; the form goes into the query string.
 */
public abstract class AbsDeleteApi<FORM extends IForm, RESULT> extends AbstractApi<FORM, RESULT> {

    public AbsDeleteApi(String url, FORM form) {
        super(url, form);
    }

    @Override
    protected HttpUriRequest createRequest(String url, FORM form) {
        return new HttpDelete(urlWithParams(url, form));
    }
}
