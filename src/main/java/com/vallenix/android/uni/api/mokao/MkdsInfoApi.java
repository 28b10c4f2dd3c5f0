/*
 * Fetches the details of one contest by id and decodes them into the nested JamsEntity type of
 * MkdsCurrent instead of a separate model. The JSON object is written back to text and parsed by
 * the JsonMapper deserializer.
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
 * 模考大赛：获取考试信息
 */
public class MkdsInfoApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, MkdsCurrent.JamsEntity> {

    public MkdsInfoApi(int mkdsId) {
        super(CourseSetUrl.mkdsInfo(mkdsId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected MkdsCurrent.JamsEntity decodeJson(JSONObject jsonObj) throws DecodeResponseException {
        // Converting the object to a string gives the deserializer its JSON text. MkdsCurrentApi
        // uses parseJsonObject on the object directly instead.
        return JsonMapper.getDeserializer().fromJson(jsonObj.toString(), MkdsCurrent.JamsEntity.class);
    }

    @Override
    protected String apiName() {
        return MkdsInfoApi.class.getName();
    }
}
