/*
 * POST request whose body is a prebuilt JSON string instead of form fields. The superclass gets
 * the empty form, and onPreProcess sets the stored text as the HttpPost entity through
 * HttpUtils.setEntity after the superclass's own setup.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.HttpUtils;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class AbsPostJsonApi<RESULT> extends AbsPostApi<FbEmptyConst.EMPTY_FORM, RESULT> {

    /**
     * Stored as given and used only when the request is prepared. The two-argument constructor
     * passes a null callback.
     */
    private String content;
    
    public AbsPostJsonApi(String apiUrl, String json) {
        this(apiUrl, json, null);
    }

    public AbsPostJsonApi(String apiUrl, String json, ApiCallback<RESULT> cbk) {
        super(apiUrl, FbEmptyConst.EMPTY_FORM_INSTANCE, cbk);
        this.content = json;
    }
    
    @Override
    protected void onPreProcess(HttpUriRequest request) {
        super.onPreProcess(request);

        HttpPost httpPost = (HttpPost) request;
        HttpUtils.setEntity(httpPost, content);
    }
}
