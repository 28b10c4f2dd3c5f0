package com.vallenix.android.uni.activity.register;

import android.content.Intent;
import android.os.Bundle;

import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.register.PhoneVerificationApi;
import com.vallenix.android.uni.api.register.PhoneVerificationCheckApi;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Second step of a forgotten password: the code sent to "phone_number" is checked, then
 * ResetPasswordActivity (request 13) sets the new password; once it has, this screen closes too.
 */
public class RetrieveMobileVerifyActivity extends MobileVerifyActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isRetrieve = true;
	}

	@Override
	protected void initView() {
		titleBar.setRightText(getResources().getString(R.string.next));
	}

	@Override
	protected PhoneVerificationApi.Type getType() {
		return PhoneVerificationApi.Type.RETRIEVE;
	}

	@Override
	protected void onGoonClick(final String phoneNumber, final String vericode) {
		new PhoneVerificationCheckApi(phoneNumber, vericode) {
			@Override
			protected void onSuccess(Void v) {
				super.onSuccess(v);
				ActivityUtils.toResetPassword(getActivity(), phoneNumber, vericode);
			}

			@Override
			protected void onVerificationError() {
				UIUtils.toast(R.string.tip_veri_code_error);
				clearVeriInput();
			}

			@Override
			protected void onVerificationOutdate() {
				UIUtils.toast(R.string.tip_veri_code_outdate);
				clearVeriInput();
			}

			@Override
			protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
				return IdentifyDialog.class;
			}
		}.call(getActivity());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RequestConst.SET_PASSWORD && resultCode == RESULT_OK) {
			afterSuccess();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The password is set anew: back to the login screen this flow started from.
	 */
	@Override
	protected void afterSuccess() {
		finish();
	}
}
