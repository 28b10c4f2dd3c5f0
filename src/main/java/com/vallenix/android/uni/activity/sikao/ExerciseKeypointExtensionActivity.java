/*
 * Rebuilds the keypoint from its JSON extra and shows its name at once. It then fetches the
 * keypoint's detail for the course and renders the UBB content when it arrives. Until that request
 * succeeds, only the title is shown.
 */
package com.vallenix.android.uni.activity.sikao;

import android.os.Bundle;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.data.UbbView;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.question.solution.GetKeypointDetailApi;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.KeypointDetail;
import com.vallenix.android.uni.ui.UniUbbView;

/**
 * Extension study of one keypoint of an exercise (extras "course_id", "exerciseId", "keypoint"
 * JSON): the keypoint's detailed explanation.
 */
public class ExerciseKeypointExtensionActivity extends BaseCourseActivity {

	@ViewId(R.id.text_title)
	private TextView titleView;
	@ViewId(R.id.ubb_content)
	private UniUbbView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "keypoint" extra must hold valid keypoint JSON; both the title and the id used for
		// the request come from it.
		Keypoint keypoint = JsonMapper.readValue(getIntent().getStringExtra("keypoint"), Keypoint.class);
		titleView.setText(keypoint.getName());
		new GetKeypointDetailApi(getCourseId(), keypoint.getId()) {
			@Override
			protected void onSuccess(KeypointDetail detail) {
				super.onSuccess(detail);
				contentView.setUbb(detail.getContent());
				// The cast to UbbView.HighlightAreas selects which render overload receives the
				// null argument.
				contentView.render((UbbView.HighlightAreas) null);
			}
		}.call(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_keypoint_extension;
	}
}
