package com.vallenix.android.uni.activity.sikao;

import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.List;

/**
 * The keypoints under one category of the course's tree (extras "course_id", "category" the
 * ListCategoriesApi.Filter name, "keypoint_id" the category), for extension study.
 */
public class HistoryKeypointExtensionTreeActivity extends ExerciseKeypointExtensionTreeActivity {

	@Override
	protected void loadKeypoints() {
		new ListCategoriesApi(getCourseId(), getIntent().getIntExtra("keypoint_id", 0), getFilter()) {
			@Override
			protected void onSuccess(List<Keypoint> result) {
				super.onSuccess(result);
				renderKeypoints(result.toArray(new Keypoint[result.size()]));
			}
		}.call(getActivity());
	}

	@Override
	protected void onKeypointClick(Keypoint keypoint) {
		ActivityUtils.toHistoryKeypointExtension(getActivity(), getCourseId(), getFilter(), keypoint);
	}

	private ListCategoriesApi.Filter getFilter() {
		return ListCategoriesApi.Filter.valueOf(getIntent().getStringExtra("category"));
	}
}
