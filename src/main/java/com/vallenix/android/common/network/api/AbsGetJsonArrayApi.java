/*
 * Decodes a GET answer that is a JSON array, calling the subclass's decodeJson once per element
 * and collecting the results in array order. Null elements stay null in the list. Any element that
 * is not an object fails the whole call with a JsonException.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.IForm;
import com.vallenix.android.common.util.HttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET request whose answer is a JSON array of objects; each object is decoded by decodeJson.
 *
 * @param <ITEM>
 *            - 每一项的类型
 */
public abstract class AbsGetJsonArrayApi<FORM extends IForm, ITEM> extends AbsGetApi<FORM, List<ITEM>> {

    public AbsGetJsonArrayApi(String url, FORM form) {
        super(url, form);
    }

    public AbsGetJsonArrayApi(String url, FORM form, ApiCallback<List<ITEM>> callback) {
        super(url, form, callback);
    }

    @Override
    protected final List<ITEM> decodeResponse(HttpResponse response) throws DecodeResponseException {
        JSONArray jsonArray = HttpUtils.responseToJsonArray(response);
        List<ITEM> resultList = new ArrayList<ITEM>();
        try {
            // Example: [{...}, null, {...}] gives a list of three items, with null in the middle
            // and decodeJson called twice.
            for (int i = 0; i < jsonArray.length(); i++) {
                // JSON nulls become null items so indexes match the response
                if (jsonArray.isNull(i)) {
                    resultList.add(null);
                    continue;
                }
                // getJSONObject throws JSONException for a string, number or nested array; it is
                // wrapped as JsonException, which ends decoding, and the items already decoded are
                // dropped.
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                resultList.add(decodeJson(jsonObj));
            }
        } catch (JSONException e) {
            throw new JsonException(e);
        }
        return resultList;
    }

    protected abstract ITEM decodeJson(JSONObject json) throws DecodeResponseException;
}
