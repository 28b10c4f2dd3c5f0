package com.vallenix.android.common.ui.magic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that starts the magic of its added views as they scroll into sight.
 */
public class MagicScrollView extends ScrollView {

    /**
     * Starts SCROLL_DIFF away from 0, so the first scroll already runs the magic check.
     */
    private int lastScrollY = -MagicScrollDelegate.SCROLL_DIFF;
    private MagicScrollDelegate delegate = new MagicScrollDelegate();

    public MagicScrollView(Context context) {
        super(context);
    }

    public MagicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MagicScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Checks only after at least SCROLL_DIFF pixels of movement, not on every callback.
        if (Math.abs(t - lastScrollY) >= MagicScrollDelegate.SCROLL_DIFF) {
            lastScrollY = t;
            delegate.onScrollChanged();
        }
    }
}
