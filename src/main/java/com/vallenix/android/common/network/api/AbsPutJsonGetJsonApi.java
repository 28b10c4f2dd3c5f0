/*
 * PUT call whose request is built by AbsPutJsonApi and whose answer is read as one JSON object,
 * which is then passed to the subclass's decodeJson.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.IJsonable;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * PUTs a json object and decodes the json object answered.
 *
 * @param <JSON>
 *            - http请求参数
 * @param <RESULT>
 *            - 解析结果
 */
public abstract class AbsPutJsonGetJsonApi<JSON extends IJsonable, RESULT> extends AbsPutJsonApi<JSON, RESULT> {

    public AbsPutJsonGetJsonApi(String apiUrl, JSON reqObj, ApiCallback<RESULT> callback) {
        super(apiUrl, reqObj, callback);
    }

    /**
     * Final, so subclasses only map the JSON object to RESULT; execute calls this only for a 2xx
     * answer or for a redirect that onRedirect handled.
     */
    @Override
    protected final RESULT decodeResponse(HttpResponse response) throws DecodeResponseException {
        return decodeJson(HttpUtils.responseToJson(response));
    }

    protected abstract RESULT decodeJson(JSONObject json) throws DecodeResponseException;
}
