/*
 * The success counterpart of the error tip: when created, it reads "bar_title" and "desc" from the
 * starting intent and shows them in the bar and the description view.
 */
package com.vallenix.android.uni.activity.addon;

import android.os.Bundle;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.ui.bar.BackBar;

/**
 * Shows a success: "bar_title" in the bar and "desc" below; either extra may be absent.
 */
public class SuccessTipActivity extends BaseActivity {
    @ViewId(R.id.title_bar)
    private BackBar titleBar;
    @ViewId(R.id.text_desc)
    private TextView descView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String barTitle = getIntent().getStringExtra("bar_title");
        // The bar keeps its layout title when no "bar_title" is given.
        if (barTitle != null) {
            titleBar.setTitle(barTitle);
        }
        descView.setText(getIntent().getStringExtra("desc"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_success_tip;
    }
}
