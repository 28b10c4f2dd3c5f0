package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.WebUtils;
import com.vallenix.truman.api.LoginApi;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.User;
import com.vallenix.truman.util.DeviceUtils;

/**
 * Sign-in through a partner site (extra "type", a LoginSsoListActivity.OAUTH_TYPE): the partner's
 * sign-in page opens in a WebView. When a page of the login host has finished and left the auth
 * cookie, the cookie logs the user in as an SSO account, who goes on as after any login; without
 * the cookie, or when that login fails, the user is told so and taken back to login/register.
 */
public class LoginSsoActivity extends BaseActivity {

	@ViewId(R.id.web_view)
	private WebView webView;

	private LoginSsoListActivity.OAUTH_TYPE type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		type = (LoginSsoListActivity.OAUTH_TYPE) getIntent().getSerializableExtra("type");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// the partner's own pages come first; the sign-in ends back on the login host
				if (!url.startsWith(TrumanUrl.getLoginRootUrl())) {
					return;
				}
				String cookie = CookieManager.getInstance().getCookie(url);
				if (cookie == null || !cookie.contains("auth=")) {
					loginFailed();
				} else {
					login(cookie);
				}
			}
		});
		// no cookie of an earlier session may stand in for the partner's
		WebUtils.syncCookieToWebView(this, TrumanUrl.getLoginRootUrl());
		webView.loadUrl(TrumanUrl.getThirdPartyLoginUrl(type.getService(),
				DeviceUtils.encodeDeviceId(DeviceConfig.getInstance().getDeviceId())));
	}

	private void login(String cookie) {
		new LoginApi(cookie) {
			@Override
			protected void onSuccess(User user) {
				getUserLogic().saveLoginUser(type.getTitle(), user, true);
				HomeSynchronizer.checkCourseSetThenGotoHome(getActivity());
			}

			@Override
			protected void onFailed(ApiException e) {
				super.onFailed(e);
				loginFailed();
			}
		}.call(getActivity());
	}

	private void loginFailed() {
		UIUtils.toast(getActivity(), type.getTitle() + "登录失败");
		ActivityUtils.afterLoginSsoFailed(this);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}
}
