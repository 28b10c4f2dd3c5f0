/*
 * Builds a GET for the course's out-of-range endpoint with all question ids joined by commas into
 * one ids parameter. It keeps the course id so callers can read it through ICourseApi. Decoding
 * the reply into an int array is left to AbsGetIntArrayApi.
 */
package com.vallenix.android.uni.api.question;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.network.api.AbsGetIntArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.uni.constant.CourseUrl;

/**
 * Which of the given questions lie outside the user's question range.
 * GET CourseUrl.listOutRangeQuestionUrl(courseId) = /android/courses/{courseId}/questions/out-of-range ids=1,2,3 → JSON array of question ids.
 */
public class ListOutRangeQuestionApi extends AbsGetIntArrayApi<ListOutRangeQuestionApi.ListOutRangeQuestionForm>
		implements ICourseApi {
	private final int courseId;

	public ListOutRangeQuestionApi(int courseId, int[] questionIds) {
		// The url is built from the same courseId that is stored below, so getCourseId and the
		// requested url always name the same course.
		super(CourseUrl.listOutRangeQuestionUrl(courseId), new ListOutRangeQuestionForm(questionIds));
		this.courseId = courseId;
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return ListOutRangeQuestionApi.class.getSimpleName();
	}

	protected static class ListOutRangeQuestionForm extends BaseForm {
		private static final String PARAM_IDS = "ids";

		public ListOutRangeQuestionForm(int[] questionIds) {
			addParam(PARAM_IDS, CollectionUtils.join(questionIds, ","));
		}
	}
}
