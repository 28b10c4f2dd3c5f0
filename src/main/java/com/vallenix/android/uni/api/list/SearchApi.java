/*
 * Runs a search GET against the search URL, decodes each JSON object of the returned array into a
 * SearchResult, and delivers the list through the given callback. The constructor is protected, so
 * requests are built through SearchCourseApi. SearchCourseApi fills a SearchForm with the query,
 * the referer query, a start offset, a fixed length of 15 and the course ids.
 */
package com.vallenix.android.uni.api.list;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.api.callback.ApiCallback;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.data.list.SearchResult;

import java.util.List;

import org.json.JSONObject;

public class SearchApi extends AbsGetJsonArrayApi<SearchApi.SearchForm, SearchResult> {
	
	/**
	 * Protected, so a search can only be created through a subclass such as SearchCourseApi.
	 */
	protected SearchApi(SearchForm form, ApiCallback<List<SearchResult>> cb) {
		super(ApeUrl.searchUrl(), form, cb);
	}

	@Override
	protected SearchResult decodeJson(JSONObject jsonObj)
			throws DecodeResponseException {
		return JsonMapper.parseJsonObject(jsonObj, SearchResult.class);
	}
	
	@Override
	protected String apiName() {
		return SearchApi.class.getSimpleName();
	}

	public static class SearchCourseApi extends SearchApi {
		public SearchCourseApi(int[] courseIds, String query,
				String refererQuery, int start,
				ApiCallback<List<SearchResult>> cb) {
			// The page length is fixed at 15 here, and start is passed through unchanged.
			super(new SearchForm(query, refererQuery, start,
					15, courseIds), cb);
		}
	}

	protected static class SearchForm extends BaseForm {
		private static final String PARAM_QUERY = "q";
		private static final String PARAM_START = "start";
		private static final String PARAM_LEN = "len";
		private static final String PARAM_FORMAT = "format";
		private static final String VALUE_FORMAT = "ubb";
		private static final String PARAM_COURSE_ID = "courseId";
		private static final String PARAM_REFERER_QUERY = "refererQuery";

		public SearchForm(String q, String referQuery, int start, int len,
				int[] courseIds) {
			addParam(PARAM_QUERY, q);
			addParam(PARAM_REFERER_QUERY, referQuery);
			addParam(PARAM_START, start);
			addParam(PARAM_LEN, len);
			// The format parameter always carries the value ubb for this form.
			addParam(PARAM_FORMAT, VALUE_FORMAT);
			// All course ids travel as a single parameter value, joined by CollectionUtils with a
			// comma separator.
			addParam(PARAM_COURSE_ID, CollectionUtils.join(courseIds, ","));
		}

	}
}
