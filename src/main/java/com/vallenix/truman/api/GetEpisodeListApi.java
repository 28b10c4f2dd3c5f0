/*
 * Requests one page of the live episode list. The filter string is sent as the filter parameter
 * alongside the paging fields that PageForm holds. decodeJsonObj maps a single JSON object onto an
 * Episode for AbsPageApi.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsPageApi;
import com.vallenix.android.common.network.form.PageForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.Episode;

import org.json.JSONObject;

/**
 * 获取直播课程列表
 */
public class GetEpisodeListApi extends AbsPageApi<GetEpisodeListApi.EpisodeListForm, Episode> {
	
	/**
	 * 直播课程列表页用的表单
	 */
	protected static class EpisodeListForm extends PageForm {
        // 过滤条件 filter
		private static final String PARAM_FILTER       = "filter";

		public EpisodeListForm(int page, int length, String filter) {
			super(page, length);
			// The filter is added after PageForm has set up the paging fields, so all three travel
			// in the same form.
			addParam(PARAM_FILTER, filter);
		}
	}

	public GetEpisodeListApi(String filter, int page) {
		// The page size is fixed at 15; callers choose only the page index and the filter.
		super(TrumanUrl.episodeListUrl(), new EpisodeListForm(page, 15, filter));
	}

	@Override
	protected Episode decodeJsonObj(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Episode.class);
	}

	@Override
	protected String apiName() {
		return GetEpisodeListApi.class.getSimpleName();
	}
}
