/*
 * Fetches the extra report figures for a user in a course and maps the JSON object into a
 * SimpleUserReportMeta. Unlike GetSimpleUserReportApi, it overrides neither getCachedResult nor
 * afterDecode, so nothing in this class reads or writes a local copy.
 */
package com.vallenix.android.uni.api.portal;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.protal.SimpleUserReportMeta;

import org.json.JSONObject;

/**
 * The extra figures of the user's report (ranks, counts) that the full report screen adds.
 * GET CourseUrl.getSimpleUserReportMetaUrl(courseId, userId) = /android/courses/{courseId}/users/{userId}/report/meta → SimpleUserReportMeta JSON.
 */
public class GetSimpleUserReportMetaApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, SimpleUserReportMeta> implements ICourseApi {
	/**
	 * Only the course id is stored, for getCourseId. userId shapes the URL in the constructor and
	 * is then dropped.
	 */
	private final int courseId;

	public GetSimpleUserReportMetaApi(int courseId, int userId) {
		super(CourseUrl.getSimpleUserReportMetaUrl(courseId, userId), FbEmptyConst.EMPTY_FORM_INSTANCE);
		this.courseId = courseId;
	}

	@Override
	protected SimpleUserReportMeta decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, SimpleUserReportMeta.class);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return GetSimpleUserReportMetaApi.class.getSimpleName();
	}
}
