/*
 * Progress panel that inflates a layout with a message TextView over a background drawable and
 * enforces a minimum size. The title can be set from a string or a resource id, and applyTheme
 * re-colors it.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.container.FbRelativeLayout;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;

public class ProgressView extends FbRelativeLayout {
    /**
     * Both minimums are computed once, when the class loads, by converting dp values with
     * UIUtils.dip2pix.
     */
    private static final int MIN_WIDTH = UIUtils.dip2pix(120);
    private static final int MIN_HEIGHT = UIUtils.dip2pix(80);

    private TextView titleView;

    public ProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);

        inflater.inflate(R.layout.view_progress, this);
        titleView = (TextView) findViewById(R.id.tv_dialog_msg);
        setBackgroundResource(R.drawable.shape_progress_view_bg);
        setMinimumWidth(MIN_WIDTH);
        setMinimumHeight(MIN_HEIGHT);
    }

    public void setTitle(String msg) {
        // An empty message hides the title instead of showing blank text, and a non-empty one
        // makes it visible again.
        if (StringUtils.isEmpty(msg)) {
            titleView.setVisibility(View.GONE);
        }
        else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(msg);
        }
    }

    public void setTitle(int resId) {
        // This overload neither shows nor hides the title, so after an empty setTitle(String) call
        // the text stays hidden.
        titleView.setText(resId);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        getThemePlugin().applyTextColor(titleView, R.color.text_progress);
    }
}
