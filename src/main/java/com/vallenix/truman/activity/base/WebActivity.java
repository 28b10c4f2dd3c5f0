package com.vallenix.truman.activity.base;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;

/**
 * Shows the page of the "url" extra in a WebView. Each link the page follows goes through
 * shouldOverrideUrlLoading, where subclasses catch the addresses they wait for.
 */
public abstract class WebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return WebActivity.this.shouldOverrideUrlLoading(view, url);
			}
		});
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_web;
	}

	/**
	 * Returns true when the url is handled here; false lets the WebView load it.
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
