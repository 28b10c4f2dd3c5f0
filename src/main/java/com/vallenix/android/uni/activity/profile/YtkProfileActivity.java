/*
 * Shows the profile screen, sends each cell's tap to another screen, and reacts to what those
 * screens return. onCreate marks the profile as visited, shows the school and quiz cells according
 * to config flags, and makes this activity the click listener of all five cells. onClick reads the
 * logged-in user's data to preselect a school or quiz, or fetches learning phases before it opens
 * messages. onActivityResult handles successful edits from the quiz, school and nickname screens.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.GetLearningPhaseApi;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.Phase;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.profile.School;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The user centre of the builds other than vallenix: nickname, school, target exam, messages of
 * the active learning phases, settings.
 */
public class YtkProfileActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getCommonLogic().setProfileVisited();
		AppConfig config = AppConfig.getInstance();
		// The school cell shows when any of the three stage checks is true; otherwise it is GONE
		// and takes no layout space.
		findViewById(R.id.cell_school).setVisibility(
				config.isGaokao() || config.isGaozhong() || config.isChuzhong() ? View.VISIBLE : View.GONE);
		findViewById(R.id.cell_quiz).setVisibility(config.isMultiQuiz() ? View.VISIBLE : View.GONE);
		// A GONE view receives no taps, so a listener on a hidden cell never fires.
		for (int id : new int[] {R.id.cell_nick, R.id.cell_school, R.id.cell_quiz, R.id.cell_message,
				R.id.cell_setting}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.cell_nick:
				ActivityUtils.toNickEdit(getActivity());
				break;
			case R.id.cell_school:
				UserInfo userInfo = getUserLogic().getLoginUserInfo();
				// The config picks the middle-school or high-school list, and the last entry is
				// preselected: a list of three schools passes schools[2]. A missing user, a null
				// list or an empty list passes null.
				School[] schools = userInfo == null ? null
						: (AppConfig.getInstance().isChuzhong() ? userInfo.getChuzhong() : userInfo.getGaozhong());
				ActivityUtils.toSchoolSelect(getActivity(),
						schools == null || schools.length == 0 ? null : schools[schools.length - 1], true);
				break;
			case R.id.cell_quiz:
				User user = getUserLogic().getLoginUser();
				// With no logged-in user, null is passed as the current quiz.
				ActivityUtils.toQuizSelect(getActivity(), user == null ? null : user.getQuiz(), true, true, true);
				break;
			case R.id.cell_message:
				new GetLearningPhaseApi() {
					@Override
					protected void onSuccess(List<Phase> result) {
						super.onSuccess(result);
						List<Phase> active = new ArrayList<Phase>();
						// Only phases whose isActive() is true go on; if none are active, an empty
						// list still opens the messages screen.
						for (Phase phase : result) {
							if (phase.isActive()) {
								active.add(phase);
							}
						}
						ActivityUtils.toYtkMessages(getActivity(), active);
					}
				}.call(getActivity());
				break;
			case R.id.cell_setting:
				ActivityUtils.toSettingActivity(getActivity(), false);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the three edit requests counts; cancelled results and other request
		// codes skip straight to super.
		if (resultCode == RESULT_OK && (requestCode == RequestConst.SELECT_QUIZ || requestCode == RequestConst.SELECT_SCHOOL || requestCode == RequestConst.EDIT_NICK)) {
			UIUtils.toast(getActivity(), R.string.user_center_info_changed_tip);
			if (requestCode == RequestConst.SELECT_QUIZ) {
				// The cache update runs before the "update.quiz" local broadcast goes out.
				getCacheLogic().onQuizUpdateInProfile();
				mContextDelegate.sendLocalBroadcast("update.quiz");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_ytk_profile;
	}

	@Override
	protected int getWindowBgResId() {
		return R.color.profile_bg_window;
	}
}
