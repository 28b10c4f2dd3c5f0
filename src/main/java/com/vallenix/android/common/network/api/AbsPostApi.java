package com.vallenix.android.common.network.api;

import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * POST request; the form is sent url-encoded as the body. Subclasses may replace the body in
 * onPreProcess.
 */
public abstract class AbsPostApi<FORM extends IForm, RESULT> extends AbstractApi<FORM, RESULT> {

    public AbsPostApi(String url, FORM form) {
        super(url, form);
    }

    public AbsPostApi(String url, FORM form, ApiCallback<RESULT> callback) {
        super(url, form, callback);
    }

    @Override
    protected HttpUriRequest createRequest(String url, FORM form) {
        HttpPost post = new HttpPost(url);
        post.setEntity(formEntity(form));
        return post;
    }
}
