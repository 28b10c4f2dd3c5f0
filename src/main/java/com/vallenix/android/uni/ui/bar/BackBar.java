/*
 * A navigation bar whose left view acts as a back button and whose title can come from a TitleBar
 * attribute. initAttrs stores the title string resource id. afterInflate then applies that title,
 * attaches the back click handler and sets the bar background. Subclasses intercept back clicks by
 * overriding onLeftClicked.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.ui.listener.OnBackClickListener;
import com.vallenix.android.uni.R;
import com.vallenix.truman.ui.bar.NavigationBar;

public class BackBar extends NavigationBar {
    private int titleTextId;

    public BackBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackBar(Context context) {
        super(context);
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar, 0, 0);
        // Index 3 of the TitleBar styleable holds the title string resource. If it is left at 0,
        // no title is applied in afterInflate.
        if (typedArray.hasValue(3)) {
            titleTextId = typedArray.getResourceId(3, 0);
        }
        typedArray.recycle();
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        if (titleTextId != 0) {
            setTitle(titleTextId);
        }
        if (leftView != null) {
            leftView.setOnClickListener(new OnClickListener() {
                // One OnBackClickListener is created per attached click listener and reused for
                // every click.
                OnBackClickListener listener = new OnBackClickListener(getContext());
                @Override
                public void onClick(View view) {
                    // If onLeftClicked returns true, the click is consumed and the default back
                    // handling is skipped.
                    if (!onLeftClicked()) {
                        listener.onClick(view);
                    }
                }
            });
        }
        setBackgroundResource(R.color.title_bar_bg);
    }

    @Override
    protected int layoutId() {
        return R.layout.view_back_bar;
    }

    @Override
    protected int getLeftId() {
        return R.id.checked_left;
    }

    @Override
    protected int getTitleId() {
        return R.id.text_title;
    }

    public void setTitle(String text) {
        titleView.setText(text);
    }

    public void setTitle(int strId) {
        // Does nothing when the layout has no view with the title id.
        if (titleView != null) {
            titleView.setText(strId);
        }
    }

    /**
     * This default lets every left click reach the back listener.
     */
    protected boolean onLeftClicked() {
        return false;
    }
}
