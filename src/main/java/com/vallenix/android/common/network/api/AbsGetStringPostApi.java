/*
 * POST request whose response body is returned as a String by HttpUtils.responseToString with no
 * further parsing, so subclasses supply only the URL and form.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;

import org.apache.http.HttpResponse;

/**
 * 通过Post表单格式的方式向接口进行请求, 并返回字符串数据
 * 
 * 
 * @param <FORM>
 *            表单提示
 */
public abstract class AbsGetStringPostApi<FORM extends IForm> 
			extends AbsPostApi<FORM, String> {

    protected AbsGetStringPostApi(String apiUrl, FORM form) {
        super(apiUrl, form);
    }

    @Override
    protected String decodeResponse(HttpResponse response) throws DecodeResponseException {
        return HttpUtils.responseToString(response);
    }
}
