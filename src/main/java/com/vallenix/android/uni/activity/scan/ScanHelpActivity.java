package com.vallenix.android.uni.activity.scan;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * How scanning an answer sheet works, shown the first time; its button goes on to the scanner of
 * the same course and closes the help.
 */
public class ScanHelpActivity extends BaseCourseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.text_start_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.toScan(getActivity(), getCourseId(), getIntent().getBooleanExtra("anim_up_down", false));
				finish();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.scan_activity_scan_help;
	}
}
