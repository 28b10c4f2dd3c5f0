package com.vallenix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that leaves a gesture to its child when the delegate asks it to, e.g. for a text box
 * that scrolls itself.
 */
public class TouchScrollView extends ScrollView {

    public static abstract class TouchScrollViewDelegate {

        public void delegate(TouchScrollView view) {
            view.delegate = this;
        }

        public abstract boolean needNotIntercept(MotionEvent ev);
    }

    private TouchScrollViewDelegate delegate;

    public TouchScrollView(Context context) {
        super(context);
    }

    public TouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (delegate != null && delegate.needNotIntercept(ev)) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
