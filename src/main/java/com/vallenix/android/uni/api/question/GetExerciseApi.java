/*
 * Fetches one exercise of a course by id and maps the JSON object into an Exercise. Unlike the
 * other GETs here, it takes an ApiCallback in its constructor and passes it on to the base
 * constructor. exerciseId only shapes the URL.
 */
package com.vallenix.android.uni.api.question;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.question.Exercise;

import org.json.JSONObject;

/**
 * One exercise with its sheet, status, version and the user's answers.
 * GET CourseUrl.getExerciseUrl(courseId, exerciseId) = /android/courses/{courseId}/exercises/{exerciseId} → Exercise JSON.
 */
public class GetExerciseApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Exercise> implements ICourseApi {
	/**
	 * Only the course id is stored, for getCourseId. exerciseId is used once in the URL and cannot
	 * be read back from this object.
	 */
	private final int courseId;

	public GetExerciseApi(int courseId, int exerciseId, ApiCallback<Exercise> callback) {
		super(CourseUrl.getExerciseUrl(courseId, exerciseId), FbEmptyConst.EMPTY_FORM_INSTANCE, callback);
		this.courseId = courseId;
	}

	@Override
	protected Exercise decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Exercise.class);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return GetExerciseApi.class.getSimpleName();
	}
}
