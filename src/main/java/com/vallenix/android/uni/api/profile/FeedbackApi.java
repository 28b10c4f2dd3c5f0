/*
 * Sends one feedback entry as a form of five fields and ignores the response body. The caller
 * passes imageIds already joined into one string. This class neither joins nor checks those ids,
 * unlike DeleteMessageApi, which joins an int array itself.
 */
package com.vallenix.android.uni.api.profile;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.uni.constant.ApeUrl;

import org.apache.http.HttpResponse;

/**
 * Sends a feedback text with the ids of uploaded screenshots.
 * POST ApeUrl.feedbackUrl() = /android/feedbacks content, imageIds (comma-separated), contact, courseSetId, version → 200.
 */
public class FeedbackApi extends AbsPostApi<FeedbackApi.FeedbackForm, Void> {

	public FeedbackApi(String content, String imageIds, String contact, int courseSetId, String version) {
		super(ApeUrl.feedbackUrl(), new FeedbackForm(content, imageIds, contact, courseSetId, version));
	}

	@Override
	protected Void decodeResponse(HttpResponse response) throws DecodeResponseException {
		return null;
	}

	@Override
	protected String apiName() {
		return FeedbackApi.class.getSimpleName();
	}

	protected static class FeedbackForm extends BaseForm {
		private static final String PARAM_CONTENT = "content";
		private static final String PARAM_IMAGE_IDS = "imageIds";
		private static final String PARAM_CONTACT = "contact";
		private static final String PARAM_COURSE_SET_ID = "courseSetId";
		private static final String PARAM_VERSION = "version";

		/**
		 * The five values go into the form unchanged and in this fixed order. No field is checked
		 * here for null or emptiness.
		 */
		public FeedbackForm(String content, String imageIds, String contact, int courseSetId, String version) {
			addParam(PARAM_CONTENT, content);
			addParam(PARAM_IMAGE_IDS, imageIds);
			addParam(PARAM_CONTACT, contact);
			addParam(PARAM_COURSE_SET_ID, courseSetId);
			addParam(PARAM_VERSION, version);
		}
	}
}
