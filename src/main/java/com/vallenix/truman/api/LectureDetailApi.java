/*
 * Fetches one lecture's details by id with no form parameters. The whole JSON object reply becomes
 * a Lecture, the same type GetMyLectureListApi builds for each list entry.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Lecture;

import org.json.JSONObject;

public class LectureDetailApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Lecture> {

    public LectureDetailApi(int lectureId) {
        super(TrumanUrl.lectureDetailtUrl(lectureId), FbEmptyConst.EMPTY_FORM_INSTANCE);
    }

    @Override
    protected String apiName() {
        return null;
    }

    @Override
    protected Lecture decodeJson(JSONObject obj) throws DecodeResponseException {
        // JsonMapper maps the reply fields onto Lecture, and mapping errors surface as
        // DecodeResponseException.
        return JsonMapper.parseJsonObject(obj, Lecture.class);
    }

}
