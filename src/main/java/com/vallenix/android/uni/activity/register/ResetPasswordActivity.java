/*
 * Takes the new password twice, checks the pair locally, encrypts it with RsaUtils and sends it to
 * ResetPasswordApi together with the phone number and verification code from the intent extras. On
 * success a toast is shown, RESULT_OK is set and the screen finishes, which is what lets the
 * caller close as well. A validation or encryption failure keeps the screen open and sends no
 * request.
 */
package com.vallenix.android.uni.activity.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.api.register.ResetPasswordApi;
import com.vallenix.android.uni.ui.input.RichInputCell;

/**
 * Last step of a forgotten password: a new password for "phone_number", with the checked
 * "verification_code". Started for result (request 13); RESULT_OK once the server has it.
 */
public class ResetPasswordActivity extends BaseActivity {

	@ViewId(R.id.input_password_new)
	private RichInputCell passwordNewInput;
	@ViewId(R.id.input_password_confirm)
	private RichInputCell passwordConfirmInput;
	@ViewId(R.id.text_submit)
	private View submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doSubmit();
			}
		});
	}

	private void doSubmit() {
		String pw = passwordNewInput.getInputText();
		// FormValidator returns an empty or null tip when the pair passes; any other text is the
		// problem it found, shown as a toast and ending the submit. The three literals are the
		// tips it may return for this screen.
		String msg = FormValidator.getCheckPasswordTip(getActivity(), pw, passwordConfirmInput.getInputText(),
				"请输入新密码", "请重复密码", "新密码与重复密码不一致");
		if (!TextUtils.isEmpty(msg)) {
			UIUtils.toast(getActivity(), msg);
			return;
		}
		String pwEn;
		// Only the encrypted form is sent; if encryption throws, the error is logged and the
		// submit stops silently, with no toast and no request.
		try {
			pwEn = RsaUtils.encrypt(pw);
		} catch (Exception e) {
			L.e(this, e);
			return;
		}
		// Both extras come from the intent that started this screen; if either is absent,
		// getStringExtra yields null and that null is passed on as it is.
		new ResetPasswordApi(getIntent().getStringExtra("phone_number"),
				getIntent().getStringExtra("verification_code"), pwEn) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				UIUtils.toast(getActivity(), "密码已重置，请重新登录");
				// The result has to be set before finish for the caller to receive RESULT_OK.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return ResetPasswordDialog.class;
			}
		}.call(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.register_activity_reset_password;
	}

	/**
	 * A progress dialog that changes only its message, shown while ResetPasswordApi runs; it is a
	 * public static nested class because Android fragments must be re-creatable by the system.
	 */
	public static class ResetPasswordDialog extends ProgressDialogFragment {
		@Override
		protected String getMessage() {
			return "正在重置密码";
		}
	}
}
