/*
 * Loads a single tag of a course: the course id and tag id form the URL, an empty form is sent,
 * and the JSON object in the reply is mapped to a Tag. The tag id is not stored, so the course id
 * is the only id this request reports.
 */
package com.vallenix.android.uni.api.question.solution;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.constant.EmptyConst;
import com.vallenix.android.uni.data.question.solution.Tag;

import org.json.JSONObject;

public class GetTagApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Tag> implements ICourseApi{
    private final int courseId;

    public GetTagApi(int courseId, int tagId) {
	super(CourseUrl.getTagUrl(courseId, tagId), EmptyConst.EMPTY_FORM_INSTANCE);
	this.courseId = courseId;
    }

    @Override
    public int getCourseId() {
	return courseId;
    }

    @Override
    protected Tag decodeJson(JSONObject obj) throws DecodeResponseException {
	return JsonMapper.parseJsonObject(obj, Tag.class);
    }

    @Override
    protected String apiName() {
	return GetTagApi.class.getSimpleName();
    }
}
