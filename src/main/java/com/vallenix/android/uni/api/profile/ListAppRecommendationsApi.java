/*
 * Fetches the apps recommended for one course set. The course set id travels as the only form
 * parameter of a GET, and decodeJson maps each JSON object of the returned array into an
 * AppRecommendation. The URL is fixed, so the form alone selects the course set.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.profile.AppRecommendation;

import org.json.JSONObject;

/**
 * The sister apps recommended for a course set.
 * GET ApeUrl.appRecommendationsUrl() = /android/apps/recommendations courseSetId → JSON array of AppRecommendation.
 */
public class ListAppRecommendationsApi extends
		AbsGetJsonArrayApi<ListAppRecommendationsApi.ListAppRecommendationsForm, AppRecommendation> {

	public ListAppRecommendationsApi(int courseSetId) {
		super(ApeUrl.appRecommendationsUrl(), new ListAppRecommendationsForm(courseSetId));
	}

	@Override
	protected AppRecommendation decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, AppRecommendation.class);
	}

	@Override
	protected String apiName() {
		return ListAppRecommendationsApi.class.getSimpleName();
	}

	protected static class ListAppRecommendationsForm extends BaseForm {
		private static final String PARAM_COURSE_SET_ID = "courseSetId";

		public ListAppRecommendationsForm(int courseSetId) {
			// The id is passed unchecked, so 0 or a negative value reaches the server as given.
			addParam(PARAM_COURSE_SET_ID, courseSetId);
		}
	}
}
