/*
 * Hosts a web page with JavaScript on, under a bar with back and an optional close button. The
 * bar's back click and the system back both step back through the web view's history first, and
 * leave the page only when there is none. The page's own title fills the bar only when the intent
 * gave no title.
 */
package com.vallenix.android.uni.activity.addon;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;

/**
 * Shows the page at "url". The bar shows "title", or the page's own title when none is given;
 * back steps back through the pages first. With "close_bar" the bar also has a close button.
 */
public class WebBrowseActivity extends BaseActivity {
    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;
    @ViewId(R.id.web_view)
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Final so that the chrome client below can read it when the page reports its title.
        final String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitle(title);
        }
        if (getIntent().getBooleanExtra("close_bar", false)) {
            titleBar.setRightText(getString(R.string.web_browse_close));
        } else {
            // Without close_bar, the right-hand view of the bar is hidden.
            titleBar.findViewById(R.id.checked_right).setVisibility(View.GONE);
        }
        new BackAndFinishBar.BackAndFinishBarDelegate() {
            @Override
            public boolean onLeftClick() {
                // Returns true when the click was used to step back in the page history, and false
                // when there was nothing to step back to.
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }

            @Override
            public void onRightClick() {
                finish();
            }
        }.delegate(titleBar);

        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // A title passed in the intent always wins over the page's own.
                if (TextUtils.isEmpty(title)) {
                    titleBar.setTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_browse;
    }
}
