package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * GET request whose answer is a JSON array; each element is decoded by decode, in order.
 *
 * @param <ITEM>
 *            - 每一项的类型
 */
public abstract class AbsGetArrayApi<FORM extends IForm, ITEM> extends AbsGetApi<FORM, List<ITEM>> {

    public AbsGetArrayApi(String url, FORM form) {
        super(url, form);
    }

    @Override
    protected final List<ITEM> decodeResponse(HttpResponse response) throws DecodeResponseException {
        JSONArray jsonArray = HttpUtils.responseToJsonArray(response);
        List<ITEM> resultList = new ArrayList<ITEM>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                resultList.add(decode(jsonArray.get(i)));
            }
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return resultList;
    }

    /**
     * 解析数组中的一项 (JSONObject, JSONArray, String, Number, Boolean or JSONObject.NULL)
     */
    protected abstract ITEM decode(Object item) throws DecodeResponseException;
}
