/*
 * Issues a GET with an empty form to the URL from CourseSetUrl.mkdsCurrentUrl and maps the
 * returned JSON object onto MkdsCurrent through JsonMapper.parseJsonObject.
 */
package com.vallenix.android.uni.api.mokao;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;

import org.json.JSONObject;

/**
 * 模考大赛：获取当前考试信息
 */
public class MkdsCurrentApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, MkdsCurrent> {

    public MkdsCurrentApi() {
        super(CourseSetUrl.mkdsCurrentUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected MkdsCurrent decodeJson(JSONObject jsonObj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(jsonObj, MkdsCurrent.class);
    }

    @Override
    protected String apiName() {
        // Returns the fully qualified class name, whereas the list and course-switch APIs return
        // the simple name.
        return MkdsCurrentApi.class.getName();
    }

}
