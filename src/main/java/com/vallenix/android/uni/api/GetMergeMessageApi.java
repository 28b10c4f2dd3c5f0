package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.constant.EmptyConst;
import com.vallenix.android.uni.data.MergeMessage;

import org.json.JSONObject;

/**
 * Fetches the merge message with an empty form taken from EmptyConst.
 */
public class GetMergeMessageApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, MergeMessage> {
    public GetMergeMessageApi() {
        super(CourseSetUrl.mergeMessageUrl(), EmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected MergeMessage decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, MergeMessage.class);
    }

    @Override
    protected String apiName() {
        // The simple class name is used here.
        return GetMergeMessageApi.class.getSimpleName();
    }
}
