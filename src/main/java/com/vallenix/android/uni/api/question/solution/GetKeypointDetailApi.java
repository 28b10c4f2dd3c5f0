/*
 * Retrieves the detail of one keypoint of a course as a JSON object and maps it to KeypointDetail
 * with JsonMapper. Both ids are part of the URL and the empty form adds no parameters. Only the
 * course id outlives the constructor, returned by getCourseId, while the keypoint id lives only in
 * the URL.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.constant.EmptyConst;
import com.vallenix.android.uni.data.KeypointDetail;

import org.json.JSONObject;

public class GetKeypointDetailApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, KeypointDetail> implements ICourseApi {
    private final int courseId;

    public GetKeypointDetailApi(int courseId, int keypointId) {
        super(CourseUrl.getKeypointDetailUrl(courseId, keypointId), EmptyConst.EMPTY_FORM_INSTANCE);
        this.courseId = courseId;
    }

    @Override
    public int getCourseId() {
        return courseId;
    }

    @Override
    protected KeypointDetail decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, KeypointDetail.class);
    }

    @Override
    protected String apiName() {
        return GetKeypointDetailApi.class.getSimpleName();
    }
}
