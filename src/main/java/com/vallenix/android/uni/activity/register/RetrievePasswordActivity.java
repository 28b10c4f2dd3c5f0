/*
 * Reads a phone number, checks its format and asks the server to send a RETRIEVE code to it. The
 * number goes out encrypted together with the current time. On success the next step receives the
 * plain number and this screen finishes. An unknown account or too many requests only shows a
 * toast and keeps the screen open.
 */
package com.vallenix.android.uni.activity.register;

import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.misc.FormValidator;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.register.PhoneVerificationApi;
import com.vallenix.android.uni.ui.input.RichInputCell;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * First step of a forgotten password: the registered phone number gets a verification code, then
 * RetrieveMobileVerifyActivity takes over and this screen closes.
 */
public class RetrievePasswordActivity extends BaseActivity {

	@ViewId(R.id.input_mobile)
	private RichInputCell mobileInput;
	@ViewId(R.id.text_submit)
	private View submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNumber = mobileInput.getInputText();
				// When checkMobile returns false the click ends here, and this class adds no
				// message of its own.
				if (FormValidator.checkMobile(getActivity(), phoneNumber)) {
					sendVeriCode(phoneNumber);
				}
			}
		});
	}

	/**
	 * phoneNumber is final so that the anonymous callback can hand the plain number to the next
	 * screen, while only the encrypted info goes to the API.
	 */
	private void sendVeriCode(final String phoneNumber) {
		String info;
		try {
			// as in registration: the number and the time, so two sends encrypt different text
			info = RsaUtils.encrypt(phoneNumber + ":" + System.currentTimeMillis());
		} catch (Exception e) {
			// An encryption failure is only logged: no request is made and the user sees nothing.
			L.e(this, e);
			return;
		}
		new PhoneVerificationApi(info, PhoneVerificationApi.Type.RETRIEVE) {
			@Override
			protected void onSuccess(String verificationCode) {
				super.onSuccess(verificationCode);
				// The next screen gets the plain number, not the encrypted info. Finishing here
				// keeps this step out of the back stack, so going back from the code screen skips
				// it.
				ActivityUtils.toRetrieveMobileVerify(getActivity(), phoneNumber);
				finish();
			}

			@Override
			protected void onPhoneConflict() {
				// answered only to REGISTER
			}

			@Override
			protected void onPhoneNotExist() {
				UIUtils.toast(R.string.tip_account_not_exist);
			}

			@Override
			protected void onTooManyRequests() {
				UIUtils.toast(R.string.tip_mobile_verify_code_too_frequently);
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				// Reuses the dialog from phone registration, so both flows show the same progress
				// while a code is sent.
				return RegisterMobileActivity.SendVeriCodeDialog.class;
			}
		}.call(getActivity());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.register_activity_retrieve_password;
	}
}
