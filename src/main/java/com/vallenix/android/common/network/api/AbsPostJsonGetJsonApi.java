/*
 * POST request that serializes a request object to JSON text with writeJson at construction time,
 * then decodes the JSON object response through the subclass's decodeJson.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.IJsonable;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 将json对象输入，输出也为json对象
 * 
 * @param <JSON>
 *            - http请求参数
 * @param <RESULT>
 *            - 解析结果json
 */
public abstract class AbsPostJsonGetJsonApi<JSON extends IJsonable, RESULT extends IJsonable>
        extends AbsPostJsonApi<RESULT> {

    /**
     * writeJson runs here and its String result is stored, so later changes to reqObj never reach
     * the body. A null reqObj throws NullPointerException.
     */
    public AbsPostJsonGetJsonApi(String apiUrl, JSON reqObj, ApiCallback<RESULT> callback) {
        super(apiUrl, reqObj.writeJson(), callback);
    }

    /**
     * Final, so subclasses only map the parsed JSONObject to RESULT.
     */
    @Override
    protected final RESULT decodeResponse(HttpResponse response) throws DecodeResponseException {
        JSONObject jsonObj = HttpUtils.responseToJson(response);
        return decodeJson(jsonObj);
    }

    /**
     * 解析json结果
     * 
     * @param json
     *            - json对象
     * @return - 最终解析的结果
     * @throws DecodeResponseException
     *             - 解析异常
     */
    protected abstract RESULT decodeJson(JSONObject json) throws DecodeResponseException;

}
