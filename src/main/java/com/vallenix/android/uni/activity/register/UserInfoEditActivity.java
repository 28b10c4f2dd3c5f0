/*
 * Collects a nickname, a school and, in gaokao builds only, a target exam. School and exam are
 * picked on separate select screens; their results come back through onActivityResult, are kept in
 * fields and redrawn by render. Submit validates the nick, then the school, then the quiz.
 * Depending on isRegister, it either forwards the values as extras to RegisterMobileActivity, or
 * saves them for the logged-in user and finishes after home data is refreshed. When saving,
 * UpdateSettingsApi runs first, and UpdateQuizApi is started only from its success.
 */
package com.vallenix.android.uni.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.UpdateQuizApi;
import com.vallenix.android.uni.api.profile.UpdateSettingsApi;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.profile.Quiz;
import com.vallenix.android.uni.data.profile.School;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.SettingUtils;
import com.vallenix.android.uni.ui.input.RichInputCell;

/**
 * Nickname, school and (gaokao) target exam of the gaokao, gaozhong and chuzhong builds. With
 * "isRegister" they are handed on to phone registration, which sends them once the account exists;
 * otherwise they are sent now and home is synchronised again.
 */
public class UserInfoEditActivity extends BaseActivity {

	@ViewId(R.id.input_nick)
	private RichInputCell nickInput;
	@ViewId(R.id.text_school)
	private TextView schoolView;
	@ViewId(R.id.text_quiz)
	private TextView quizView;
	@ViewId(R.id.text_submit)
	private View submitView;

	/**
	 * Set from the "isRegister" extra, false when it is absent; chooses between prefilling and
	 * updating the current account, or forwarding to registration.
	 */
	private boolean isRegister;
	/**
	 * The current choices, null until prefilled or picked; render shows them and submit sends
	 * them.
	 */
	private School school;
	private Quiz quiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		// Read once and captured by the submit listener, so the quiz check and the quiz view's
		// visibility always follow the same value.
		final boolean gaokao = AppConfig.getInstance().isGaokao();
		quizView.setVisibility(gaokao ? View.VISIBLE : View.GONE);

		UserInfo userInfo = getUserLogic().getLoginUserInfo();
		// Editing an existing account starts from the stored values; during registration, or when
		// no info is stored, the fields start empty.
		if (!isRegister && userInfo != null) {
			nickInput.renderInput(userInfo.getNickname(), true);
			// Chuzhong builds read the chuzhong list and all others the gaozhong list. The last
			// entry is taken, so for [A, B] the school shown is B; a null or empty list leaves
			// school null.
			School[] schools = AppConfig.getInstance().isChuzhong() ? userInfo.getChuzhong() : userInfo.getGaozhong();
			if (schools != null && schools.length > 0) {
				school = schools[schools.length - 1];
			}
			quiz = getUserLogic().getLoginUser().getQuiz();
		}
		render();

		schoolView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.toSchoolSelect(getActivity(), school, false);
			}
		});
		quizView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.toQuizSelect(getActivity(), quiz, false, true, true);
			}
		});
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nick = nickInput.getInputText();
				if (!FormValidator.checkNick(getActivity(), nick)) {
					return;
				}
				// Checks run in order (nick, school, quiz) and only the first failure is reported.
				// The quiz is required only in gaokao builds, the only builds where its view is
				// visible.
				if (!SettingUtils.isValidSchool(school)) {
					UIUtils.toast(getActivity(), "请选择学校");
				} else if (gaokao && !SettingUtils.isValidQuiz(quiz)) {
					UIUtils.toast(getActivity(), "请选择目标考试");
				} else if (isRegister) {
					toRegister(nick);
				} else {
					updateSettings(nick);
				}
			}
		});
	}

	private void render() {
		schoolView.setText(school == null ? "选择学校" : "学校：" + school.getName());
		// A quiz with id 0 counts as not chosen, just like null, and shows the prompt text instead
		// of a name.
		quizView.setText(quiz == null || quiz.getId() == 0 ? "选择目标考试" : "目标考试：" + quiz.getName());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled selection leaves both fields as they were. Any OK result re-renders,
		// including one from an unrelated request code.
		if (resultCode == RESULT_OK) {
			if (requestCode == RequestConst.SELECT_SCHOOL) {
				// The select screens return their choice as JSON in the "school" or "quiz" extra,
				// which is parsed back into an object here.
				school = JsonMapper.readValue(data.getStringExtra("school"), School.class);
			} else if (requestCode == RequestConst.SELECT_QUIZ) {
				quiz = JsonMapper.readValue(data.getStringExtra("quiz"), Quiz.class);
			}
			render();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The extras RegisterMobileVerifyActivity reads once the account exists.
	 */
	private void toRegister(String nick) {
		// This screen does not finish after starting registration, so going back returns to it
		// with the same values.
		Intent intent = new Intent(getActivity(), RegisterMobileActivity.class);
		intent.putExtra("nickName", nick);
		intent.putExtra("schoolId", school.getId());
		if (AppConfig.getInstance().isGaokao()) {
			// quizId is added only in gaokao builds, matching the validation that requires a valid
			// quiz only there.
			intent.putExtra("quizId", quiz.getId());
		}
		startActivity(intent);
	}

	private void updateSettings(final String nick) {
		final boolean chuzhong = AppConfig.getInstance().isChuzhong();
		// Exactly one of the two school ids is non-zero. A chuzhong build sends 0 followed by the
		// school id, other builds send the school id followed by 0. For example, school id 12 in a
		// chuzhong build becomes (nick, 0, 12).
		new UpdateSettingsApi(nick, chuzhong ? 0 : school.getId(), chuzhong ? school.getId() : 0) {
			@Override
			protected void onNickForbidden() {
				UIUtils.toast(getActivity(), "该昵称不可用");
			}

			@Override
			protected void onNickConflicted() {
				UIUtils.toast(getActivity(), "该昵称已被使用");
			}

			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				UserInfo userInfo = getUserLogic().getLoginUserInfo();
				// With no stored info, a fresh UserInfo is created, so a local copy exists after
				// the first save.
				if (userInfo == null) {
					userInfo = new UserInfo();
				}
				userInfo.setNickname(nick);
				if (chuzhong) {
					// The stored list becomes a one-element array holding the chosen school, which
					// the next onCreate reads back as the last entry.
					userInfo.setChuzhong(new School[] {school});
				} else {
					userInfo.setGaozhong(new School[] {school});
				}
				getUserLogic().saveLoginUserInfo(userInfo);
				// In gaokao builds afterUpdate runs only from the quiz request's success; in other
				// builds it runs right away.
				if (AppConfig.getInstance().isGaokao()) {
					updateQuiz();
				} else {
					afterUpdate();
				}
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return SavingUserInfoDialog.class;
			}
		}.call(getActivity());
	}

	private void updateQuiz() {
		new UpdateQuizApi(quiz.getId()) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				User user = getUserLogic().getLoginUser();
				user.setQuiz(quiz);
				// The quiz is stored on the login user, the same object onCreate reads it from
				// when prefilling.
				getUserLogic().saveLoginUser(user);
				afterUpdate();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return SavingUserInfoDialog.class;
			}
		}.call(getActivity());
	}

	private void afterUpdate() {
		// Refreshes home data after the server accepted the changes, then closes the screen.
		HomeSynchronizer.updateAndCheckAll(getActivity(), true);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.register_activity_user_info_edit;
	}

	/**
	 * One progress dialog is shared by both save requests.
	 */
	public static class SavingUserInfoDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return "正在保存";
		}
	}
}
