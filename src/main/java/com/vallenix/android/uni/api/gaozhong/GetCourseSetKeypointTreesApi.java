/*
 * Asks for the keypoint trees of several courses in one GET. The form joins their ids into a
 * single comma-separated "courseIds" parameter, and each element of the array answer becomes a
 * KeypointTreeInfo.
 */
package com.vallenix.android.uni.api.gaozhong;

import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonArrayApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.gaozhong.KeypointTreeInfo;

import org.json.JSONObject;

/**
 * The user's keypoint trees (textbook editions) for the given courses of the course set.
 * GET CourseSetUrl.keypointTreesUrl() = /android/{prefix}/keypoint-trees courseIds=1,2,3 → JSON array of KeypointTreeInfo.
 */
public class GetCourseSetKeypointTreesApi extends
		AbsGetJsonArrayApi<GetCourseSetKeypointTreesApi.KeypointTreesForm, KeypointTreeInfo> {

	public GetCourseSetKeypointTreesApi(CourseWithConfig[] courses) {
		// The form reads the ids here, when the request is constructed.
		super(CourseSetUrl.keypointTreesUrl(), new KeypointTreesForm(courses));
	}

	@Override
	protected KeypointTreeInfo decodeJson(JSONObject json) throws DecodeResponseException {
		return JsonMapper.parseJsonObject(json, KeypointTreeInfo.class);
	}

	@Override
	protected String apiName() {
		return GetCourseSetKeypointTreesApi.class.getSimpleName();
	}

	protected static class KeypointTreesForm extends BaseForm {
		private static final String PARAM_COURSE_IDS = "courseIds";

		public KeypointTreesForm(CourseWithConfig[] courses) {
			// Ids are joined in array order: courses 3, 5 and 9 give "3,5,9", and an empty array
			// sends an empty string.
			StringBuilder ids = new StringBuilder();
			for (int i = 0; i < courses.length; i++) {
				// The comma goes before each id except the first, so there is no trailing comma.
				if (i != 0) {
					ids.append(",");
				}
				ids.append(courses[i].getId());
			}
			addParam(PARAM_COURSE_IDS, ids.toString());
		}
	}
}
