/*
 * Requests one page of comments for an episode and maps the JSON reply onto EpisodeCommentList.
 * The episode id is part of the URL, while the page number and page size are sent as a PageForm.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.common.network.form.PageForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.data.EpisodeCommentList;

import org.json.JSONObject;

/**
 * 获取课程评论列表
 * 
 */
public class EpisodeCommentListApi extends
		AbsGetJsonApi<PageForm, EpisodeCommentList> {

	public EpisodeCommentListApi(int episodeId, int page, int pageSize) {
		super(CourseUrl.commentListUrl(episodeId), new PageForm(page, pageSize));
	}

	@Override
	protected String apiName() {
		return EpisodeCommentListApi.class.getName();
	}

	@Override
	protected EpisodeCommentList decodeJson(JSONObject json)
			throws DecodeResponseException {
		// The whole reply object is mapped in one call, so the shape of each comment is decided by
		// the EpisodeCommentList fields.
		return JsonMapper.parseJsonObject(json, EpisodeCommentList.class);
	}

}
