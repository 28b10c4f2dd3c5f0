/*
 * Gives a plain TextView one fixed look: 10dp padding on every side, a background colour resource
 * and gray text. Each constructor calls init, so views built from XML and from code look the same,
 * and render then changes only the text.
 */
package com.vallenix.android.uni.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

/**
 * One line of tip text shown above a report.
 */
public class HeaderTipView extends TextView {

    public HeaderTipView(Context context) {
        super(context);
        init();
    }

    public HeaderTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HeaderTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // dip2pix turns 10dp into pixels for the screen density, so the padding keeps its physical
        // size on every screen.
        int padding = UIUtils.dip2pix(10);
        setPadding(padding, padding, padding, padding);
        setBackgroundResource(R.color.bg_report_timestamp);
        setTextColor(getResources().getColor(R.color.text_gray));
    }

    public void render(String tip) {
        setText(tip);
    }
}
