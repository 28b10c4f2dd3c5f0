package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * 通过Post表单格式的方式向接口进行请求, 并返回JSON数据
 * 
 * 
 * @param <FORM>
 *            表单提示
 * @param <RESULT>
 *            结果
 */
public abstract class AbsGetJsonPostApi<FORM extends IForm, RESULT>
        extends AbsPostApi<FORM, RESULT> {

    /**
     * Pass this callback to super so the base request reports results through it.
     */
    protected AbsGetJsonPostApi(String apiUrl, FORM form, ApiCallback<RESULT> callback) {
        super(apiUrl, form, callback);
    }

    protected AbsGetJsonPostApi(String apiUrl, FORM form) {
        super(apiUrl, form);
    }

    /**
     * This is final, so subclasses customize only decodeJson. That method receives whatever
     * HttpUtils.responseToJson produced from the whole body.
     */
    @Override
    protected final RESULT decodeResponse(HttpResponse response) throws DecodeResponseException {
        JSONObject json = HttpUtils.responseToJson(response);
        return decodeJson(json);
    }

    /**
     * 根据接口返回的整个json结果进行业务定义格式的解析
     * 
     * @param json
     *            Json
     * @return 结果
     * @throws DecodeResponseException 解析异常
     */
    protected abstract RESULT decodeJson(JSONObject json) throws DecodeResponseException;
}
