/*
 * Fetches metadata for one episode from CourseUrl.episodeMetaUrl and maps the JSON reply onto
 * EpisodeMeta.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.EpisodeMeta;

import org.json.JSONObject;

public class GetEpisodeMetaApi extends
		AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, EpisodeMeta> {

	public GetEpisodeMetaApi(int episodeId) {
		// The first URL argument is fixed at 100, and a fresh empty form is created for each
		// request instead of the shared instance.
		super(CourseUrl.episodeMetaUrl(100, episodeId),
				new FbEmptyConst.EMPTY_FORM());
	}

	@Override
	protected String apiName() {
		return GetEpisodeMetaApi.class.getSimpleName();
	}

	@Override
	protected EpisodeMeta decodeJson(JSONObject json)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, EpisodeMeta.class);
	}
}
