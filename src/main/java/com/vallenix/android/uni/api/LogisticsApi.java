/*
 * Requests one page of the user's shipments, deriving the start offset from the page number. The
 * body is decoded into ApiResult, and when page 0 is post-processed, the whole result is stored as
 * JSON in the API cache.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonApi;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.LogisticsItem;
import com.vallenix.android.uni.logic.ApiCacheLogic;
import com.vallenix.truman.constant.TrumanUrl;

import java.util.List;

import org.apache.http.HttpResponse;
import org.json.JSONObject;

/**
 * One page (20 rows) of the user's shipments.
 * GET TrumanUrl.logistics(page * 20, 20) = /android/sydw/order/address/my (start, len in the query) → {"datas": [LogisticsItem], "total": n}.
 * The first page is kept in the API cache under ApiCacheLogic.KEY_LOGISTICS_LAST.
 */
public class LogisticsApi extends AbsGetJsonApi<FbEmptyConst.EMPTY_FORM, LogisticsApi.ApiResult> {
	private static final int PAGE_SIZE = 20;
	private final int page;

	public LogisticsApi(int page) {
		// The offset is page * 20: page 0 asks for rows 0 to 19, and page 3 starts at 60 with
		// length 20.
		super(TrumanUrl.logistics(page * PAGE_SIZE, PAGE_SIZE), FbEmptyConst.EMPTY_FORM_INSTANCE);
		this.page = page;
	}

	@Override
	protected ApiResult decodeJson(JSONObject obj) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(obj, ApiResult.class);
	}

	@Override
	protected void onPostProcess(HttpResponse response, ApiResult data) {
		super.onPostProcess(response, data);
		// Only page 0 is cached, so loading later pages never overwrites the cached first page.
		if (page == 0) {
			// The whole result, including total, is stored as one JSON string.
			ApiCacheLogic.getInstance().set(ApiCacheLogic.KEY_LOGISTICS_LAST, JsonMapper.toJson(data));
		}
	}

	@Override
	protected String apiName() {
		return LogisticsApi.class.getSimpleName();
	}

	/**
	 * Filled by JsonMapper from the body's "datas" and "total" fields.
	 */
	public static class ApiResult extends BaseData {
		private List<LogisticsItem> datas;
		private int total;

		public List<LogisticsItem> getDatas() {
			return datas;
		}

		/**
		 * The server's count of all rows, not of this page's list.
		 */
		public int getTotal() {
			return total;
		}
	}
}
