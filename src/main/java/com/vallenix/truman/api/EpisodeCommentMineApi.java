/*
 * Fetches the current user's own comment on one episode and maps the JSON reply onto a single
 * EpisodeComment. The URL is built from the episode id alone, and the shared empty form is sent.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.EpisodeComment;

import org.json.JSONObject;

/**
 * 获取当前用户对课程的评论信息
 * 
 */
public class EpisodeCommentMineApi extends
		AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, EpisodeComment> {

	/**
	 * Protected constructor: code outside this package must subclass to send the request.
	 */
	protected EpisodeCommentMineApi(int episodeId) {
		super(CourseUrl.commentMineUrl(episodeId),
				FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected String apiName() {
		return EpisodeCommentMineApi.class.getName();
	}

	@Override
	protected EpisodeComment decodeJson(JSONObject json)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, EpisodeComment.class);
	}

}
