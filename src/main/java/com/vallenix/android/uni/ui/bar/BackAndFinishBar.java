/*
 * A back bar that adds a right-hand checked view and sends both its clicks and back clicks to one
 * registered delegate. It reuses BackBar's left and title handling but inflates its own layout.
 * afterInflate wires the right view to the delegate. onLeftClicked lets the delegate consume a
 * back click before BackBar's default handling runs. Listeners read the delegate field at click
 * time, so it may be set before or after inflation.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.vallenix.android.uni.R;

public class BackAndFinishBar extends BackBar {
    public BackAndFinishBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackAndFinishBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackAndFinishBar(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Runs after the parent has set 10 on both sides, so the left padding stays and the right
        // padding becomes 0.
        setPadding(10, getPaddingTop(), 0, getPaddingBottom());
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        // rightView is null when the layout has no view with the right id. With no delegate set, a
        // right click does nothing.
        if (rightView != null) {
            rightView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (delegate != null) {
                        delegate.onRightClick();
                    }
                }
            });
        }
    }

    @Override
    protected int layoutId() {
        return R.layout.view_back_and_finish_bar;
    }

    @Override
    protected int getRightId() {
        return R.id.checked_right;
    }

    @Override
    protected int getTitleId() {
        return R.id.text_title;
    }

    @Override
    protected boolean onLeftClicked() {
        // With no delegate this returns false, so BackBar's default back listener handles the
        // click.
        return delegate != null ? delegate.onLeftClick() : false;
    }

    protected CheckedTextView rightTextView;

    public void setRightText(String text) {
        // The view is looked up on every call, by a different id from the right view, and cached
        // in rightTextView.
        rightTextView = (CheckedTextView) findViewById(R.id.checked_right_view);
        rightTextView.setText(text);
        rightTextView.setTextColor(getResources().getColorStateList(R.color.selector_text_white));
    }

    private BackAndFinishBarDelegate delegate;
    /**
     * Only one delegate is held, and a new call replaces the previous one. Passing null stops both
     * right-click forwarding and left-click interception.
     */
    public void setDelegate(BackAndFinishBarDelegate delegate) {
        this.delegate = delegate;
    }

    /**
     * delegate(bar) is shorthand for bar.setDelegate(this). onLeftClick returns false by default,
     * so the back action still runs.
     */
    public static abstract class BackAndFinishBarDelegate {
        public void delegate(BackAndFinishBar bar) {
            bar.setDelegate(this);
        }

        public boolean onLeftClick() {
            return false;
        }
        public abstract void onRightClick();
    }
}
