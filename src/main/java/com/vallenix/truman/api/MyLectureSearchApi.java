/*
 * Searches the user's lectures by keyword. The key, page and page size are all built into the URL
 * rather than into a form, which is why an empty form is passed. The JSON object reply maps to a
 * MyLectureSearch.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.MyLectureSearch;

import org.json.JSONObject;

public class MyLectureSearchApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, MyLectureSearch> {

    public MyLectureSearchApi(String key, int page) {
    	// Defaults to 20 per page, the same size GetMyLectureListApi uses.
    	this(key, page, 20);
    }
    
    public MyLectureSearchApi(String key, int page, int pageSize) {
        super(TrumanUrl.myLectureSearchUrl(key, page, pageSize), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected String apiName() {
        // getName returns the fully qualified class name, unlike the APIs here that use
        // getSimpleName.
        return MyLectureSearchApi.class.getName();
    }

    @Override
    protected MyLectureSearch decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, MyLectureSearch.class);
    }

}
