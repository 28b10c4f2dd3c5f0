/*
 * Hosts DownloadLecturesFragment in the layout's container.
 */
package com.vallenix.truman.activity;

import android.os.Bundle;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.truman.fragment.DownloadLecturesFragment;

/**
 * The user's downloads: the finished and the running ones, in the tabs of
 * DownloadLecturesFragment.
 */
public class DownloadLecturesActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment is added only on first creation. After a recreation the fragment manager
		// restores it, and adding another would stack a second copy.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.download_lectures_container, new DownloadLecturesFragment())
					.commit();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_download_lectures;
	}
}
