/*
 * ListView that tells a MagicScrollDelegate to check its registered magic views whenever the list
 * has moved by at least SCROLL_DIFF pixels. Movement is measured from the top edge of the first
 * visible child, so the delegate does not run on every scroll callback.
 */
package com.vallenix.android.common.ui.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class MagicListView extends ListView {

    /**
     * Starts 5 away from 0, so the first callback with the first child at top 0 already passes the
     * threshold and runs the delegate.
     */
    private int lastScrollY = -5;
    private MagicScrollDelegate delegate;

    public MagicListView(Context context) {
        super(context);
        init();
    }

    public MagicListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MagicListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        delegate = new MagicScrollDelegate();
        // This uses the list's single scroll-listener slot; a later setOnScrollListener call
        // replaces it and stops the checks.
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // With no children, the position counts as 0.
                int currentY = 0;
                if (getChildCount() > 0) {
                    currentY = getChildAt(0).getTop();
                }

                if (Math.abs(currentY - lastScrollY) >=
                        MagicScrollDelegate.SCROLL_DIFF) {
                    // Updated only when the threshold is passed, so slow scrolling builds up until
                    // it reaches 5 pixels.
                    lastScrollY = currentY;
                    delegate.onScrollChanged();
                }
            }
        });
    }

    public void addMagic(IMagicView magic) {
        delegate.addMagic(magic);
    }

    /**
     * not usually for invoked other than parent views, this method will trigger
     * the magic executing logic.
     */
    public void notifyScrollChanged() {
        delegate.onScrollChanged();
    }


}
