/*
 * Hosts a web page in the layout's WebView and gives its scripts a native bridge. onCreate enables
 * JavaScript, keeps navigation inside the view, registers a WebAppApi built over this activity and
 * the view, and only then loads the address the subclass returns from getUrl. Subclasses may swap
 * the layout, but it must still hold R.id.web_view.
 */
package com.vallenix.android.uni.activity.webapp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.webapp.WebAppApi;

/**
 * Screen hosting a web app: the page at getUrl() runs in a WebView with the WebAppApi bridge
 * available to its scripts as "WebAppApi".
 */
public abstract class BaseWebAppActivity extends BaseActivity {

    @ViewId(R.id.web_view)
    protected WebView webView;
    protected WebAppApi webAppApi;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every step below uses webView, so all of them come after super.onCreate.
        super.onCreate(savedInstanceState);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, links the page opens load in this view instead of leaving for
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webAppApi = new WebAppApi(this, webView);
        // Added before loadUrl, so the bridge is already present when the first page's scripts
        // run.
        webView.addJavascriptInterface(webAppApi, "WebAppApi");
        webView.loadUrl(getUrl());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_web_app;
    }

    protected abstract String getUrl();
}
