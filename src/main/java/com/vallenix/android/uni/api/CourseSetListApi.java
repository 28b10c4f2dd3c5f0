/*
 * Downloads the array of course sets and hands it to CourseSetManager. The array base class calls
 * decode once per element, and each element is converted to text and deserialized into a
 * CourseSet. On success, onPostProcess stores the whole list; on a 404, null is stored instead.
 */
package com.vallenix.android.uni.api;

import com.vallenix.android.common.constant.FbEmptyConst;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.exception.HttpStatusException;
import com.vallenix.android.common.network.api.AbsGetArrayApi;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.logic.CourseSetManager;

import java.util.List;

import org.apache.http.HttpResponse;

/**
 * 获取课程列表数据
 * 
 */
public class CourseSetListApi extends
		AbsGetArrayApi<FbEmptyConst.EMPTY_FORM, CourseSet> {
	
	private static final String LOG_TAG = CourseSetListApi.class.getName();

	public CourseSetListApi() {
		super(CourseSetUrl.courseSetListUrl(), FbEmptyConst.EMPTY_FORM_INSTANCE);
	}

	@Override
	protected CourseSet decode(Object obj) throws DecodeResponseException {
		// Each element goes through its string form before deserialization.
		return JsonMapper.getDeserializer().fromJson(obj.toString(),
				CourseSet.class);
	}

	@Override
	protected void onPostProcess(HttpResponse response, List<CourseSet> data) {
		// super runs first, and the decoded list is then passed on as a whole.
		super.onPostProcess(response, data);
		CourseSetManager.getInstance().setCourseSets(data);
	}

	@Override
	protected boolean onHttpStatusException(HttpStatusException exception) {
	    boolean res = false;
		if (exception.getStatusCode() == 404) {
			// 404 clears the cached course sets and counts as handled
			L.e(LOG_TAG, "onHttpStatusException 404");
			CourseSetManager.getInstance().setCourseSets(null);
			res = true;
		} else {
		    // Every other status code keeps the base class's handling and its return value.
		    res = super.onHttpStatusException(exception);
		}
		return res;
	}

    @Override
	protected String apiName() {
		return CourseSetListApi.class.getName();
	}
}
