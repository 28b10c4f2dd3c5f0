package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.util.ActivityUtils;

/**
 * Sign-in through a partner site (extra "type", a LoginSsoListActivity.OAUTH_TYPE).
 * Stand-in: the partner sites' sign-in pages cannot be reached from this build, so the sign-in is
 * refused at once and, as any failed partner sign-in, leads back to the login/register chooser.
 */
public class LoginSsoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginSsoListActivity.OAUTH_TYPE type = (LoginSsoListActivity.OAUTH_TYPE) getIntent().getSerializableExtra("type");
		UIUtils.toast(getActivity(), type.getTitle() + "登录失败");
		ActivityUtils.afterLoginSsoFailed(this);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return 0;
	}
}
