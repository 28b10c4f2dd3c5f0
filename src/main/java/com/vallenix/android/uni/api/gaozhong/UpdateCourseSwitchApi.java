/*
 * Posts an empty form to a course-switch URL built from a course id and a hidden flag, and expects
 * no response body. A 412 status goes to the subclass hook onLastCourse and counts as handled,
 * while any other status error falls through to the base handling.
 */
package com.vallenix.android.uni.api.gaozhong;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsPostApi;
import com.vallenix.android.uni.constant.CourseSetUrl;

import org.apache.http.HttpResponse;

public abstract class UpdateCourseSwitchApi extends AbsPostApi<FbEmptyConst.EMPTY_FORM, Void> {
	
	public UpdateCourseSwitchApi(int courseId, boolean isHidden) {
		super(CourseSetUrl.CourseSwitchUrl(courseId, isHidden), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException e) {
		if (e.getStatusCode() == 412) {
			onLastCourse();
			return true;
		}
		return super.onHttpStatusException(e);
	}
	
	/**
	 * Subclasses decide what to do when the server answers 412. The hook runs inside
	 * onHttpStatusException just before it returns true.
	 */
	protected abstract void onLastCourse();

	@Override
	protected Void decodeResponse(HttpResponse response)
			throws DecodeResponseException {
		// The result type is Void, so the response is never read and null is returned.
		return null;
	}

	@Override
	protected String apiName() {
		return UpdateCourseSwitchApi.class.getSimpleName();
	}
}
