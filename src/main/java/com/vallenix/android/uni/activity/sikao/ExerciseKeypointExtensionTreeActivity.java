/*
 * Gets an exercise report's keypoint tree, from the local cache if present or else from
 * GetExerciseReportApi, and flattens it depth first into a list of indented names. The keypoints
 * field is filled in the same order as the names, so a tapped position maps directly to its
 * keypoint. Subclasses can replace loadKeypoints and onKeypointClick and feed renderKeypoints a
 * different tree.
 */
package com.vallenix.android.uni.activity.sikao;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.solution.GetExerciseReportApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypoints an exercise covered (extras "course_id", "exerciseId"), as an indented tree; a
 * tap opens the extension study of that keypoint.
 */
public class ExerciseKeypointExtensionTreeActivity extends BaseCourseActivity {

	@ViewId(R.id.list_view)
	private ListView listView;

	/**
	 * Filled by addKeypoints in list order, so position i in the list is keypoints.get(i).
	 */
	private final List<Keypoint> keypoints = new ArrayList<Keypoint>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onKeypointClick(keypoints.get(position));
			}
		});
		loadKeypoints();
	}

	protected void loadKeypoints() {
		int exerciseId = getIntent().getIntExtra("exerciseId", 0);
		// The cached report saves a request; GetExerciseReportApi runs only when nothing is stored
		// for this course and exercise.
		ExerciseReport report = getQuestionLogic().getExerciseReportFromLocal(getCourseId(), exerciseId);
		if (report != null) {
			renderKeypoints(report.getKeypoints());
		} else {
			new GetExerciseReportApi(getCourseId(), exerciseId) {
				@Override
				protected void onSuccess(ExerciseReport result) {
					super.onSuccess(result);
					renderKeypoints(result.getKeypoints());
				}
			}.call(getActivity());
		}
	}

	protected void onKeypointClick(Keypoint keypoint) {
		ActivityUtils.toExerciseKeypointExtension(getActivity(), getCourseId(),
				getIntent().getIntExtra("exerciseId", 0), keypoint);
	}

	protected void renderKeypoints(Keypoint[] tree) {
		List<String> names = new ArrayList<String>();
		addKeypoints(tree, 0, names);
		// simple_list_item_1 shows each string as a single text row.
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	/**
	 * Depth first, each name indented by its depth.
	 */
	private void addKeypoints(Keypoint[] tree, int depth, List<String> names) {
		// A null tree or null children ends that branch, so leaf keypoints need no children array.
		if (tree == null) {
			return;
		}
		for (Keypoint keypoint : tree) {
			keypoints.add(keypoint);
			StringBuilder name = new StringBuilder();
			for (int i = 0; i < depth; i++) {
				// Adds one ideographic space (U+3000) per level; a keypoint "X" at depth 2 becomes
				// two such spaces followed by "X".
				name.append("\u3000");
			}
			names.add(name.append(keypoint.getName()).toString());
			// Children are listed right after their parent. For example, A with child B, followed
			// by C, gives A, B, C, with B indented once.
			addKeypoints(keypoint.getChildren(), depth + 1, names);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_plain_list;
	}
}
