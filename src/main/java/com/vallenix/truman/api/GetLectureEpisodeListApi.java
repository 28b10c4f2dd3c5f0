/*
 * Fetches the live episodes of one lecture within a course. The course id goes into the URL, while
 * lectureId and filter are sent as form parameters. decodeJson maps a JSON object from the array
 * reply onto an Episode.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.Episode;

import org.json.JSONObject;

/**
 * 获取直播课程列表
 */
public class GetLectureEpisodeListApi extends AbsGetJsonArrayApi<GetLectureEpisodeListApi.EpisodeListForm, Episode> {
	
	/**
	 * 直播课程列表页用的表单
	 */
	protected static class EpisodeListForm extends BaseForm {
        // 过滤条件 filter
		private static final String PARAM_FILTER       = "filter";
		// 讲义id lectureId
		private static final String PARAM_LECTURE_ID   = "lectureId";
		
		/**
		 * Only these two parameters are sent, with no paging fields, unlike GetEpisodeListApi.
		 */
		public EpisodeListForm(int lectureId, String filter) {
			addParam(PARAM_LECTURE_ID, lectureId);
			addParam(PARAM_FILTER, filter);
		}
	}
	
	public GetLectureEpisodeListApi(int courseId, int lectureId, String filter) {
		super(CourseUrl.episodeListUrl(courseId), new EpisodeListForm(lectureId, filter));
	}

	@Override
	protected String apiName() {
		return GetLectureEpisodeListApi.class.getSimpleName();
	}

	@Override
	protected Episode decodeJson(JSONObject json)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Episode.class);
	}
}
