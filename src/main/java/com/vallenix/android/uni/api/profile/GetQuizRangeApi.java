/*
 * Reads the user's question range for the current course set with a plain GET and maps the JSON
 * object into a QuizRange. It takes no arguments, because CourseSetUrl.quizRangeUrl() supplies the
 * whole URL. UpdateQuizRangeApi posts to that same URL.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.profile.QuizRange;

import org.json.JSONObject;

/**
 * The user's question range (which papers and years questions come from).
 * GET CourseSetUrl.quizRangeUrl() = /android/{prefix}/quiz-range → QuizRange JSON.
 */
public class GetQuizRangeApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, QuizRange> {

	public GetQuizRangeApi() {
		super(CourseSetUrl.quizRangeUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected QuizRange decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, QuizRange.class);
	}

	@Override
	protected String apiName() {
		return GetQuizRangeApi.class.getSimpleName();
	}
}
