/*
 * Concrete navigation bar that inflates view_title_bar, with CheckedTextView buttons on the left
 * and right and a TextView title. Its XML attributes give button background drawables and an
 * initial title, and a button with no drawable is hidden. afterInflate, which runs only from
 * onFinishInflate, applies the drawables through the theme plugin, sets the title and routes
 * clicks to an optional TitleBarDelegate. applyTheme applies the drawables again after the bar
 * background.
 */
package com.vallenix.android.common.ui.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vallenix.android.common.R;

/**
 * 通用 title bar。支持切换背景和图标。
 */
public class TitleBar extends NavigationBar {

    /**
     * Must stay without initializers: they would run after the super constructor and reset the
     * values initAttrs read.
     */
    private int leftDrawableId, rightDrawableId;
    private String titleText;

    public TitleBar(Context context) {
        super(context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int layoutId() {
        return R.layout.view_title_bar;
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        // Runs first so the visibility flags have already been read, and the checks below can
        // override them.
        super.initAttrs(attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.TitleBar,
                0, 0);
        leftDrawableId = typedArray.getResourceId(R.styleable.TitleBar_leftDrawable, 0);
        rightDrawableId = typedArray.getResourceId(R.styleable.TitleBar_rightDrawable, 0);
        titleText = typedArray.getString(R.styleable.TitleBar_titleText);
        typedArray.recycle();
        // Without a drawable the button is hidden, whatever leftVisible said in XML.
        if (leftDrawableId == 0) {
            leftVisible = false;
        }
        if (rightDrawableId == 0) {
            rightVisible = false;
        }
    }

    @Override
    protected int getLeftId() {
        return R.id.checked_left;
    }

    @Override
    protected int getRightId() {
        return R.id.checked_right;
    }

    @Override
    protected int getTitleId() {
        return R.id.text_title;
    }

    public void setTitle(CharSequence title) {
        titleView().setText(title);
    }

    /**
     * Takes a string resource id, not text.
     */
    public void setTitle(int title) {
        ((TextView) titleView).setText(title);
    }

    @Override
    public TextView titleView() {
        return (TextView) titleView;
    }

    @Override
    public CheckedTextView leftView() {
        return (CheckedTextView) leftView;
    }

    @Override
    public CheckedTextView rightView() {
        return (CheckedTextView) rightView;
    }

    /**
     * Sets the right button's enabled and checked state together.
     */
    public void renderRight(boolean enable, boolean checked) {
        rightView().setEnabled(enable);
        rightView().setChecked(checked);
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        // A 0 id is skipped here, whereas applyTheme passes it on.
        if (leftDrawableId != 0) {
            getThemePlugin().applyBackgroundDrawable(leftView(), leftDrawableId);
        }
        if (rightDrawableId != 0) {
            getThemePlugin().applyBackgroundDrawable(rightView(), rightDrawableId);
        }
        if (!TextUtils.isEmpty(titleText)) {
            titleView().setText(titleText);
        }
        // Listeners read delegate when clicked, so setDelegate can be called after inflation.
        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onLeftClick(leftView());
                }
            }
        });
        rightView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onRightClick(rightView());
                }
            }
        });
    }

    /**
     * While null, button clicks do nothing.
     */
    private TitleBarDelegate delegate;

    public void setDelegate(TitleBarDelegate delegate) {
        this.delegate = delegate;
    }

    public abstract static class TitleBarDelegate {
        public abstract void onLeftClick(CheckedTextView titleBarLeft);

        /**
         * Registers this delegate on the given bar.
         */
        public void delegate(TitleBar titleBar) {
            titleBar.setDelegate(this);
        }

        public abstract void onRightClick(CheckedTextView titleBarRight);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        getThemePlugin().applyBackgroundDrawable(leftView, leftDrawableId);
        getThemePlugin().applyBackgroundDrawable(rightView, rightDrawableId);
    }
}
