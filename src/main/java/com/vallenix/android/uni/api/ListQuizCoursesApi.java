/*
 * Requests the course list of one quiz and maps each element of the JSON array to a
 * CourseWithConfig.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.course.CourseWithConfig;

import org.json.JSONObject;

/**
 * GETs the courses of a quiz, each with its modules and display settings.
 */
public class ListQuizCoursesApi extends AbsGetJsonArrayApi<FbEmptyConst.EMPTY_FORM, CourseWithConfig> {

	public ListQuizCoursesApi(int quizId) {
		// The address is built by concatenation: quizId 7 gives prefix + "/quizzes/7/courses". The
		// empty form adds no query.
		super(ApeUrl.getPrefix() + "/quizzes/" + quizId + "/courses", FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected CourseWithConfig decodeJson(JSONObject json) throws DecodeResponseException {
		// Called once for each array element.
		return JsonMapper.parseJsonObject(json, CourseWithConfig.class);
	}

	@Override
	protected String apiName() {
		return ListQuizCoursesApi.class.getSimpleName();
	}
}
