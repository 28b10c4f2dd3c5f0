/*
 * Displays one of two ranking pages in a web view, chosen by the state of the RankBar title. The
 * delegate passes the checked state of each title tap to render, which sets the matching title and
 * loads the matching url. The page starts unchecked.
 */
package com.vallenix.android.uni.activity.addon;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.ui.bar.RankBar;

/**
 * Shows a ranking page. Tapping the title switches between the "url" ranking and the
 * "url_checked" ranking.
 */
public class RankBrowseActivity extends BaseActivity {
    @ViewId(R.id.title_bar)
    private RankBar titleBar;
    @ViewId(R.id.web_view)
    private WebView webView;

    private String url;
    private String urlChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("url");
        urlChecked = getIntent().getStringExtra("url_checked");

        // Nothing is offered for sharing here, so the share button stays out of the bar.
        titleBar.toggleShare(false);
        // The delegate attaches itself to the bar; share taps are ignored.
        new RankBar.RankBarDelegate() {
            @Override
            public void onShareClick() {
            }

            @Override
            public void onTitleClick(boolean checked) {
                render(checked);
            }
        }.delegate(titleBar);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this view.
        webView.setWebViewClient(new WebViewClient());
        render(false);
    }

    private void render(boolean checked) {
        titleBar.setTitle(checked ? R.string.rank_browse_title_checked : R.string.rank_browse_title);
        // Each toggle loads the page again instead of keeping the other one.
        webView.loadUrl(checked ? urlChecked : url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rank_browse;
    }
}
