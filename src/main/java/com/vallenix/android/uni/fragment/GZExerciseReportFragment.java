package com.vallenix.android.uni.fragment;

/**
 * Report of a practice set for gaozhong and chuzhong, whose header shows the answer count and
 * time instead of the keypoints.
 */
public class GZExerciseReportFragment extends ExerciseReportQuickFragment {

	@Override
	protected boolean showKeypoints() {
		return false;
	}
}
