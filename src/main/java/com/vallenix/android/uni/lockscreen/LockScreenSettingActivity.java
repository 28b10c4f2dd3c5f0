/*
 * On create, marks the lock screen page visited and sets the checkbox from this course set's
 * switch. Later toggles write the switch back and, when it is turned on, start a forced question
 * fetch.
 */
package com.vallenix.android.uni.lockscreen;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;

/**
 * Turns the wrong-question lock screen on or off for the app's course set. Turning it on fetches
 * the questions it shows at once.
 */
public class LockScreenSettingActivity extends BaseActivity {

	@ViewId(R.id.check_lock_screen)
	private CheckBox lockScreenCheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Marking the page visited ends the lock screen's new mark in CommonLogic.
		getCommonLogic().setLockScreenVisited();
		final String prefix = AppConfig.getInstance().getCourseSet().getPrefix();
		// The box is checked before the listener is attached, so setting the starting state
		// neither writes the switch nor fetches.
		lockScreenCheck.setChecked(!getCommonLogic().isLockScreenSwitchOff(prefix));
		lockScreenCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				getCommonLogic().setLockScreenSwitchOff(prefix, !isChecked);
				if (isChecked) {
					// The switch is written first because the scheduler returns early while it is
					// off. force makes the fetch run even when questions less than a day old are
					// stored.
					LockScreenScheduler.getInstance().getLockScreenQuestionsFromServer(true);
				}
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_lock_screen_setting;
	}
}
