/*
 * POST request that sends a JSON array body and decodes a JSON array response into a list of
 * RESULT, element by element and in order. The typed constructor serializes the input array
 * through JsonMapper and forwards the text to the string constructor, which hands it to
 * AbsPostJsonApi as the request body. decodeResponse is final, and each non-null element goes to
 * decodeJson.
 */
package com.vallenix.android.common.network.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.util.HttpUtils;
import com.vallenix.android.json.IJsonable;
import com.vallenix.android.json.JsonMapper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 输入普通数组，输出json数组
 * 
 * @param <JSON>
 *            - 输入时的Json对象
 * @param <RESULT>
 *            - 结果中的json对象
 */
public abstract class AbsPostArrayGetArrayApi<JSON extends IJsonable, RESULT>
        extends AbsPostJsonApi<List<RESULT>> {

    public AbsPostArrayGetArrayApi(String apiUrl, JSON[] json) {
        this(apiUrl, JsonMapper.arrayToJson(json));
    }

    public AbsPostArrayGetArrayApi(String apiUrl, String json) {
        super(apiUrl, json);
    }

    @Override
    protected final List<RESULT> decodeResponse(HttpResponse response) throws DecodeResponseException {
        JSONArray jsonArray = HttpUtils.responseToJsonArray(response);

        List<RESULT> resultList = new ArrayList<RESULT>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Elements whose string form is "null" become null entries. Any other element that
                // is not an object makes getJSONObject throw, and decoding ends with
                // JsonException.
                if ("null".equals(jsonArray.getString(i))) {
                    resultList.add(null);
                    continue;
                }
                // Object type
                JSONObject jsonObj = jsonArray.getJSONObject(i);
                RESULT item = this.decodeJson(jsonObj);
                resultList.add(item);
            }
        } catch (JSONException e) {
            throw new JsonException(e);
        }

        return resultList;
    }

    /**
     * 解析json结果中的每一项
     * 
     * @param json
     *            - json对象
     * @return - 最终解析的结果
     * @throws DecodeResponseException
     *             - 解析异常
     */
    protected abstract RESULT decodeJson(JSONObject json) throws DecodeResponseException;

}
