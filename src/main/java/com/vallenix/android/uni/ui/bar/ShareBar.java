/*
 * A back bar whose only extra is a share item on the right, found in view_share_bar by the id
 * bar_item_share. afterInflate attaches the click handler, which forwards to a ShareBarDelegate
 * when one is set and otherwise ignores the tap. showShareButton shows or hides the item through
 * UIUtils.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

public class ShareBar extends BackBar {

    private ShareBarDelegate delegate;

    public ShareBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ShareBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareBar(Context context) {
        super(context);
    }


    @Override
    protected int layoutId() {
        return R.layout.view_share_bar;
    }

    @Override
    protected int getRightId() {
        return R.id.bar_item_share;
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        // Guarded so that a layout without the share id does not fail here.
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
     * delegate(shareBar) is shorthand for shareBar.setDelegate(this).
     */
    public abstract static class ShareBarDelegate {
        public void delegate(ShareBar shareBar) {
            shareBar.setDelegate(this);
        }

        protected abstract void onShareClick();
    }
    public void setDelegate(ShareBarDelegate d) {
        this.delegate = d;
    }
}
