package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.constant.EmptyConst;

import org.json.JSONObject;

/**
 * Fetches the course set's switches (talent, lotteryCard, lockScreen, each "on" or "off") as the
 * JSON object SwitchLogic keeps.
 */
public class GetCourseSetSwitchApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, JSONObject> {
    public GetCourseSetSwitchApi() {
        super(CourseSetUrl.courseSetSwitchUrl(), EmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected JSONObject decodeJson(JSONObject obj) throws DecodeResponseException {
        return obj;
    }

    @Override
    protected String apiName() {
        // The simple class name is used here.
        return GetCourseSetSwitchApi.class.getSimpleName();
    }
}
