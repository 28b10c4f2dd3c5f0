/*
 * PUT request carrying a JSON body. The object is serialized once with writeJson in the
 * constructor, the superclass gets the empty form, and onPreProcess sets the stored text as the
 * HttpPut body after the superclass's setup.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.IJsonable;

import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class AbsPutJsonApi<JSON extends IJsonable, RESULT> 
			extends AbsPutApi<FbEmptyConst.EMPTY_FORM, RESULT> {
    
    private String content;
    
    public AbsPutJsonApi(String apiUrl, JSON json) {
        this(apiUrl, json, null);
    }

    /**
     * json must be non-null, because writeJson is called on it at once. The body is fixed from
     * that moment.
     */
    public AbsPutJsonApi(String apiUrl, JSON json, ApiCallback<RESULT> cbk) {
        super(apiUrl, FbEmptyConst.EMPTY_FORM_INSTANCE, cbk);
        this.content = json.writeJson();
    }
    
    @Override
    protected void onPreProcess(HttpUriRequest request) {
        super.onPreProcess(request);

        // The cast relies on AbsPutApi having built an HttpPut.
        HttpPut httpPut = (HttpPut) request;
        HttpUtils.setEntity(httpPut, content);
    }

}
