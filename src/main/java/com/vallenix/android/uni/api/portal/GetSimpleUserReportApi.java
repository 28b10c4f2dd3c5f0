/*
 * Fetches one user's report for a course, maps the JSON object into a SimpleUserReport and keeps a
 * local copy keyed by course id. The courseId field links the two halves. getCachedResult reads
 * QuestionLogic's local copy for that id, and afterDecode writes each newly decoded report back
 * under the same id.
 */
package com.vallenix.android.uni.api.portal;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.protal.SimpleUserReport;
import com.vallenix.android.uni.logic.QuestionLogic;

import org.json.JSONObject;

/**
 * The user's report of a course (forecast score, exercise days, ...). The decoded report is stored
 * through QuestionLogic.saveUserReport, and the cached result is QuestionLogic.getUserReportFromLocal.
 * GET CourseUrl.getSimpleUserReportUrl(courseId, userId) = /android/courses/{courseId}/users/{userId}/report → SimpleUserReport JSON.
 */
public class GetSimpleUserReportApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, SimpleUserReport> implements ICourseApi {
	/**
	 * Only the course id is kept. The constructor uses userId once to build the URL, and both the
	 * cache calls and getCourseId need just the course.
	 */
	private final int courseId;

	public GetSimpleUserReportApi(int courseId, int userId) {
		super(CourseUrl.getSimpleUserReportUrl(courseId, userId), FbEmptyConst.EMPTY_FORM_INSTANCE);
		this.courseId = courseId;
	}

	@Override
	public SimpleUserReport getCachedResult() {
		return QuestionLogic.getInstance().getUserReportFromLocal(courseId);
	}

	@Override
	protected SimpleUserReport decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, SimpleUserReport.class);
	}

	@Override
	protected void afterDecode(SimpleUserReport data) {
		super.afterDecode(data);
		// The report is saved after super.afterDecode has run, and it is saved under courseId
		// alone, the same key that getCachedResult reads.
		QuestionLogic.getInstance().saveUserReport(courseId, data);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return GetSimpleUserReportApi.class.getSimpleName();
	}
}
