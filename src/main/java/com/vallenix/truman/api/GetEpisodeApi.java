/*
 * Loads the details of one live episode, identified by the course id and episode id in the URL,
 * and maps the JSON reply onto Episode.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.Episode;

import org.json.JSONObject;

/**
 * 获取单个直播课程信息
 * 
 */
public class GetEpisodeApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, Episode> {

	public GetEpisodeApi(int courseId, int episodeId) {
		// Passes null as the form rather than the shared empty form instance, so this class adds
		// no request parameters.
		super(CourseUrl.episodeUrl(courseId, episodeId), null);
	}

	@Override
	protected Episode decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Episode.class);
	}
	
	@Override
	protected String apiName() {
		return GetEpisodeApi.class.getSimpleName();
	}

}
