package com.vallenix.android.uni.api;

import com.vallenix.android.common.api.ICourseApi;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.Keypoint;

import org.json.JSONObject;

/**
 * The keypoint tree of a course.
 * GET CourseUrl.listCategoriesUrl(courseId) = /android/courses/{courseId}/categories [categoryId] [filter=SMART] → JSON array of Keypoint.
 */
public class ListCategoriesApi extends AbsGetJsonArrayApi<ListCategoriesApi.ListCategoriesForm, Keypoint>
		implements ICourseApi {
	private final int courseId;

	/**
	 * The whole tree; a null filter sends no filter.
	 */
	public ListCategoriesApi(int courseId, Filter filter) {
		super(CourseUrl.listCategoriesUrl(courseId), new ListCategoriesForm(filter));
		this.courseId = courseId;
	}

	/**
	 * The tree under one category (gaozhong and chuzhong).
	 */
	public ListCategoriesApi(int courseId, int categoryId, Filter filter) {
		super(CourseUrl.listCategoriesUrl(courseId), new ListCategoriesForm(categoryId, filter));
		this.courseId = courseId;
	}

	@Override
	protected Keypoint decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, Keypoint.class);
	}

	@Override
	public int getCourseId() {
		return courseId;
	}

	@Override
	protected String apiName() {
		return ListCategoriesApi.class.getSimpleName();
	}

	/**
	 * Which keypoints the tree holds; sent by name.
	 */
	public enum Filter {
		SMART
	}

	protected static class ListCategoriesForm extends BaseForm {
		private static final String PARAM_CATEGORY_ID = "categoryId";
		private static final String PARAM_FILTER = "filter";

		public ListCategoriesForm(Filter filter) {
			if (filter != null) {
				addParam(PARAM_FILTER, filter.name());
			}
		}

		public ListCategoriesForm(int categoryId, Filter filter) {
			this(filter);
			addParam(PARAM_CATEGORY_ID, categoryId);
		}
	}
}
