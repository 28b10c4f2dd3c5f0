/*
 * Requests one page image of a keynote. It uses the same CourseUrl.keynoteUrl as the full-file
 * download but adds the page index as the page parameter, and the image reply is handled by
 * AbsImageApi.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.network.api.AbsImageApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.truman.constant.CourseUrl;

/**
 * 课件分页的图片
 * 
 */
public class GetKeynotePageApi extends AbsImageApi<GetKeynotePageApi.KeynoteForm> {
	
	/**
	 * 课件分页图片用的表单
	 */
	protected static class KeynoteForm extends BaseForm {
        // 页码
		private static final String PARAM_PAGE       = "page";

		public KeynoteForm(int page) {
			addParam(PARAM_PAGE, page);
		}
	}

	public GetKeynotePageApi(int courseId, int keynoteId, int pageIndex) {
		super(CourseUrl.keynoteUrl(courseId, keynoteId), new KeynoteForm(pageIndex));
	}

	@Override
	protected String apiName() {
		return GetKeynotePageApi.class.getSimpleName();
	}
}
