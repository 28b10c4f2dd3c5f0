/*
 * GET request for JSON whose "list" array is decoded into a list with one entry per element, in
 * order. Elements whose string form is "null" become null entries, and primitive values are cast
 * directly to R. JSON objects go to the subclass's decodeJsonObj. decodeJson is final, so
 * subclasses decode only single objects.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.PageForm;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将json值按页进行解析
 * 
 * 
 * @param <FORM> - 表单类型
 * @param <R> - 解析结果每一项的对象类型
 */
public abstract class AbsPageApi<FORM extends PageForm, R> extends AbsGetJsonApi<FORM, List<R>> {

    protected AbsPageApi(String apiUrl, FORM form) {
        super(apiUrl, form);
    }

    protected AbsPageApi(String apiUrl, FORM form, ApiCallback<List<R>> callback) {
        super(apiUrl, form, callback);
    }

    @Override
    protected final List<R> decodeJson(JSONObject json) throws DecodeResponseException {
        if (json == null) {
            throw new DecodeResponseException("parse json object failed!");
        }
        JSONArray jsonArray = null;
        try {
            // A missing or non-array "list" key makes getJSONArray throw, and the exception is
            // rewrapped as DecodeResponseException.
            jsonArray = json.getJSONArray("list");
        } catch (JSONException e) {
            throw new DecodeResponseException(e);
        }

        if(jsonArray == null) {
            throw new DecodeResponseException("parse json object failed!");
        }
        
        List<R> resultList = new ArrayList<R>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // A JSON null and the literal string "null" both produce "null" here, so both
                // become null entries.
                if ("null".equals(jsonArray.getString(i))) {
                    resultList.add(null);
                    continue;
                }
                Object obj = jsonArray.get(i);
                // 基本类型(int or long, double, boolean, string)
                if (obj instanceof Integer || obj instanceof Long || obj instanceof Double
                        || obj instanceof String || obj instanceof Boolean) {
                    @SuppressWarnings("unchecked")
                    R r = (R) obj;
                    resultList.add(r);
                } else {
                    // Object type
                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                    R item = this.decodeJsonObj(jsonObj);
                    resultList.add(item);
                }
            }
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        
        return resultList;
    }
    
    /**
     * 解析json结果中的每一项
     * 
     * @param jsonObj - 解析对象（必定不为空）
     * @return - 解析结果 
     * @throws DecodeResponseException -  解析时错误
     */
    protected abstract R decodeJsonObj(JSONObject jsonObj) throws DecodeResponseException;
}
