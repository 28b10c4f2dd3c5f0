/*
 * Prefills the nickname from the stored user info and sends a validated nickname with
 * UpdateSettingsApi, together with the user's current gaozhong and chuzhong school ids. Forbidden
 * and conflicting nicknames from the server become toasts and keep the screen open. Only after
 * success is the new nickname written into the locally stored user info, the result set and the
 * screen finished. SavingDialog is the progress dialog that the other profile screens also borrow.
 */
package com.vallenix.android.uni.activity.profile;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.profile.UpdateSettingsApi;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.data.profile.School;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.ui.input.RichInputCell;

/**
 * Changes the nickname (started for result, request 7). The user's schools are sent unchanged
 * with it; RESULT_OK once the server has taken the new nickname.
 */
public class NickEditActivity extends BaseActivity {

	@ViewId(R.id.input_nick)
	private RichInputCell nickInput;

	@ViewId(R.id.text_submit)
	private View submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null; the input then stays empty and both school ids are sent as 0.
		final UserInfo userInfo = getUserLogic().getLoginUserInfo();
		if (userInfo != null) {
			nickInput.renderInput(userInfo.getNickname(), true);
		}
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String nick = nickInput.getInputText();
				// The request is made only for a nickname that FormValidator.checkNick accepts.
				if (FormValidator.checkNick(getActivity(), nick)) {
					updateNick(userInfo, nick);
				}
			}
		});
	}

	private void updateNick(final UserInfo userInfo, final String nick) {
		// For gaozhong schools with ids 3 then 7, the id 7 is sent, because the last entry is
		// taken as the current school.
		int gaozhongSchoolId = userInfo == null ? 0 : lastSchoolId(userInfo.getGaozhong());
		int chuzhongSchoolId = userInfo == null ? 0 : lastSchoolId(userInfo.getChuzhong());
		new UpdateSettingsApi(nick, gaozhongSchoolId, chuzhongSchoolId) {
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
				// Without stored info a fresh UserInfo is saved carrying only the nickname, so the
				// local copy still reflects what the server accepted.
				UserInfo info = userInfo == null ? new UserInfo() : userInfo;
				info.setNickname(nick);
				getUserLogic().saveLoginUserInfo(info);
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return SavingDialog.class;
			}
		}.call(getActivity());
	}

	/**
	 * The school the user is at now is the last of the list; 0 when there is none.
	 */
	static int lastSchoolId(School[] schools) {
		// Null or empty gives 0. Otherwise the id of the last element is returned: for ids [3, 7]
		// that is 7.
		return schools == null || schools.length == 0 ? 0 : schools[schools.length - 1].getId();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.profile_activity_nick_edit;
	}

	/**
	 * Its message is the text shown while any of these profile requests is running.
	 */
	public static class SavingDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return "正在保存";
		}
	}
}
