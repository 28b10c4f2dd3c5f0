/*
 * GET request whose JSON array response is decoded into a list of integers, one per element and in
 * array order.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取Form的表单参数，并访问该url地址, 返回的response是JSONArray对象，元素都是int
 * 
 * 
 * @param <Form>
 *            - 表单类型
 */
public abstract class AbsGetIntArrayApi<Form extends IForm> 
		extends AbsGetApi<Form, List<Integer>> {

    /**
     * 由于构造函数的签名，所以必须使用继承来构造Api
     * 
     * @param apiUrl
     * @param form
     */
    protected AbsGetIntArrayApi(String apiUrl, Form form) {
		super(apiUrl, form);
	}
    
	@Override
	protected List<Integer> decodeResponse(HttpResponse response) throws DecodeResponseException {
        JSONArray jsonArray = HttpUtils.responseToJsonArray(response);
        List<Integer> eventsList = new ArrayList<Integer>();
        // An empty array gives an empty list.
        for (int i = 0; i < jsonArray.length(); i++) {
            int event;
            // Any element that getInt cannot read as an int aborts the whole decode with a
            // DecodeResponseException wrapping the JSONException, and no partial list is returned.
            try {
                event = jsonArray.getInt(i);
                eventsList.add(event);
            } catch (JSONException e) {
                throw new DecodeResponseException(e);
            }
        }
		return eventsList;
	}

}
