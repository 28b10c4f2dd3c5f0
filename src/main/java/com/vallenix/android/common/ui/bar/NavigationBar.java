/*
 * Base for bars that place a left view, a right view and a title view, each found by resource id,
 * inside a RelativeLayout. The ids come from XML attributes, or else from the getLeftId,
 * getRightId and getTitleId overrides; visibility flags default to true. During construction
 * FbRelativeLayout calls initAttrs before this init, which sets padding, inflates layoutId() into
 * the bar and binds views. onFinishInflate binds again for children declared in XML and then runs
 * afterInflate. Each slot binds once, gets its alignment rules and gets its visibility.
 */
package com.vallenix.android.common.ui.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.container.FbRelativeLayout;
import com.vallenix.android.common.util.UIUtils;

public abstract class NavigationBar extends FbRelativeLayout {

    /**
     * Computed once, when the class loads.
     */
    public static final int PADDING_H = UIUtils.dip2pix(6);

    /**
     * No initializers here: they would run after the superclass constructor and wipe what
     * initAttrs set.
     */
    protected int leftId, rightId, titleId;
    protected View leftView, rightView, titleView;
    protected boolean leftVisible, rightVisible, titleVisible;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Keeps the top and bottom padding and replaces only the horizontal padding.
        setPadding(PADDING_H, getPaddingTop(), PADDING_H, getPaddingBottom());
        // Attaches the children directly to this bar, so generateLayoutParams runs for each of
        // them.
        inflater.inflate(layoutId(), this, true);
        initViews();
    }

    protected abstract int layoutId();

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationBar,
                0, 0);
        // An id from XML wins; the fallback is the current field value, which is still 0 during
        // construction.
        leftId = typedArray.getResourceId(R.styleable.NavigationBar_naviLeft, leftId);
        rightId = typedArray.getResourceId(R.styleable.NavigationBar_naviRight, rightId);
        titleId = typedArray.getResourceId(R.styleable.NavigationBar_naviTitle, titleId);
        leftVisible = typedArray.getBoolean(R.styleable.NavigationBar_leftVisible, true);
        rightVisible = typedArray.getBoolean(R.styleable.NavigationBar_rightVisible, true);
        titleVisible = typedArray.getBoolean(R.styleable.NavigationBar_titleVisible, true);
        typedArray.recycle();
        // A 0 here means XML gave no id, so the subclass default is used.
        if (leftId == 0) {
            leftId = getLeftId();
        }
        if (rightId == 0) {
            rightId = getRightId();
        }
        if (titleId == 0) {
            titleId = getTitleId();
        }
    }

    protected int getLeftId() {
        return 0;
    }

    protected int getRightId() {
        return 0;
    }

    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        afterInflate();
    }

    protected void afterInflate() {

    }

    protected void initViews() {
        // The null check makes the first successful binding final, so the second call from
        // onFinishInflate leaves views that were already bound alone. -1 is RelativeLayout.TRUE.
        if (leftId != 0 && findViewById(leftId) != null && leftView == null) {
            leftView = findViewById(leftId);
            // The cast holds only for direct children of this RelativeLayout.
            LayoutParams lp = (LayoutParams) leftView.getLayoutParams();
            lp.addRule(ALIGN_PARENT_LEFT, -1);
            lp.addRule(CENTER_VERTICAL, -1);
            leftView.setLayoutParams(lp);
            leftView.setVisibility(leftVisible ? VISIBLE : GONE);
        }
        if (rightId != 0 && findViewById(rightId) != null && rightView == null) {
            rightView = findViewById(rightId);
            LayoutParams lp = (LayoutParams) rightView.getLayoutParams();
            lp.addRule(ALIGN_PARENT_RIGHT, -1);
            lp.addRule(CENTER_VERTICAL, -1);
            rightView.setLayoutParams(lp);
            rightView.setVisibility(rightVisible ? VISIBLE : GONE);
        }
        if (titleId != 0 && findViewById(titleId) != null && titleView == null) {
            titleView = findViewById(titleId);
            LayoutParams lp = (LayoutParams) titleView.getLayoutParams();
            // The title is only centered horizontally; its vertical placement comes from its own
            // layout params.
            lp.addRule(CENTER_HORIZONTAL, -1);
            titleView.setLayoutParams(lp);
            titleView.setVisibility(titleVisible ? VISIBLE : GONE);
        }
    }

    public View leftView() {
        return leftView;
    }

    public View rightView() {
        return rightView;
    }

    public View titleView() {
        return titleView;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        getThemePlugin().applyBackgroundColor(this, R.color.bg_bar);
    }
}
