/*
 * A back bar with a share item on the right. afterInflate wires that item, if the layout has one,
 * to a ReportBarDelegate; a tap before any delegate is set does nothing. showShareButton shows or
 * hides the item through UIUtils.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

public class ReportBar extends BackBar {

    private ReportBarDelegate delegate;

    public ReportBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ReportBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReportBar(Context context) {
        super(context);
    }

    @Override
    protected int layoutId() {
        return R.layout.view_report_bar;
    }

    @Override
    protected int getRightId() {
        return R.id.bar_item_share;
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        // Both checks let the bar work without a share item in the layout and without a delegate.
        if (rightView != null) {
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onShareClick();
                    }
                }
            });
        }
    }

    public void showShareButton(boolean isVisible) {
        if (isVisible) {
            UIUtils.showView(rightView);
        } else {
            UIUtils.hideView(rightView);
        }
    }

    /**
     * Subclass this per screen and register it with delegate(reportBar), which is the same as
     * reportBar.setDelegate(this).
     */
    public abstract static class ReportBarDelegate {
        public void delegate(ReportBar reportBar) {
            reportBar.setDelegate(this);
        }

        protected abstract void onShareClick();
    }
    public void setDelegate(ReportBarDelegate d) {
        this.delegate = d;
    }
}
