/*
 * GETs the contest list with an empty form through an array-based API. decode turns one item into
 * a MkdsHistory by taking its toString text and parsing that with the JsonMapper deserializer.
 */
package com.vallenix.android.uni.api.mokao;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.mokao.MkdsHistory;

/**
 * 模考大赛：考试列表信息
 */
public class MkdsHistoryApi extends AbsGetArrayApi<FbEmptyConst.EMPTY_FORM, MkdsHistory> {
    public MkdsHistoryApi() {
        super(CourseSetUrl.mkdsHistoryUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected MkdsHistory decode(Object item) throws DecodeResponseException {
        // Because the item arrives as a plain Object, its string form is what gets parsed. It must
        // therefore be JSON text for the deserializer to succeed.
        return JsonMapper.getDeserializer().fromJson(item.toString(), MkdsHistory.class);
    }

    @Override
    protected String apiName() {
        return MkdsHistoryApi.class.getName();
    }
}
