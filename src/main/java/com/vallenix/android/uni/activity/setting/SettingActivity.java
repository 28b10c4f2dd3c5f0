/*
 * Wires five views to one click handler that opens the account, reminder, feedback or about
 * screens, or logs out. Every open also marks the settings as visited. Logging out clears the
 * stored password, opens the login screen and finishes this one.
 */
package com.vallenix.android.uni.activity.setting;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.alarm.AlarmSettingActivity;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.activity.profile.AboutActivity;
import com.vallenix.android.uni.activity.profile.FeedbackActivity;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Settings: account, daily reminder, feedback, about, and logging out.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marked on every onCreate, before and regardless of any click.
		getCommonLogic().setSettingVisited();
		// Each id here needs a case in onClick; an id listed here without a case falls to default
		// and does nothing.
		for (int id : new int[] {R.id.cell_account, R.id.cell_alarm, R.id.cell_feedback, R.id.cell_about,
				R.id.btn_logout}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cell_account:
				ActivityUtils.toAccount(getActivity());
				break;
			case R.id.cell_alarm:
				ActivityUtils.toActivity(getActivity(), AlarmSettingActivity.class);
				break;
			case R.id.cell_feedback:
				ActivityUtils.toActivity(getActivity(), FeedbackActivity.class);
				break;
			case R.id.cell_about:
				ActivityUtils.toActivity(getActivity(), AboutActivity.class);
				break;
			case R.id.btn_logout:
				// as the profile's logout: the password goes, then the login screen
				getUserLogic().clearUserPassword();
				ActivityUtils.toLogin(getActivity());
				// Finishing here removes settings from the back stack behind the login screen.
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.setting_activity_setting;
	}

	@Override
	protected int getWindowBgResId() {
		// Uses the profile window background color instead of the base class default.
		return R.color.profile_bg_window;
	}
}
