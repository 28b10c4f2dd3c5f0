/*
 * A base for title bars laid out as a relative layout with up to three children: a left view, a
 * right view and a centred title. initAttrs resolves each child's id and visibility from the
 * NavigationBar styleable, falling back to getLeftId, getRightId and getTitleId when an attribute
 * is absent. init inflates the subclass's layoutId() into the bar and calls initViews, which finds
 * the children, pins them in place and applies their visibility. onFinishInflate runs initViews
 * again and then the afterInflate hook.
 */
package com.vallenix.truman.ui.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.android.common.R;
import com.vallenix.truman.ui.container.TmRelativeLayout;

public abstract class NavigationBar extends TmRelativeLayout {
    public static final int PADDING_H = 10;

    private int leftId;
    private int rightId;
    protected int titleId;

    protected boolean leftVisible;
    protected boolean rightVisible;
    protected boolean titleVisible;

    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Padding values are raw pixels, not dp.
        setPadding(PADDING_H, getPaddingTop(), PADDING_H, getPaddingBottom());

        inflater.inflate(layoutId(), this, true);
        initViews();
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.NavigationBar, 0, 0);

        // Attributes are read by index in the styleable's order: 0 to 2 are the ids and 3 to 5 the
        // visibility flags. An absent id keeps the field's current value, and an absent flag
        // defaults to visible.
        leftId = a.getResourceId(0, leftId);
        rightId = a.getResourceId(1, rightId);
        titleId = a.getResourceId(2, titleId);

        leftVisible = a.getBoolean(3, true);
        rightVisible = a.getBoolean(4, true);
        titleVisible = a.getBoolean(5, true);

        a.recycle();

        // An id of 0 means no attribute was given, so the subclass default is used. If the
        // subclass also returns 0, that child is left unmanaged.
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

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The null checks in initViews make this second pass skip children already found, so it
        // only picks up views that appeared since, such as ones declared inside the bar in XML.
        initViews();
        afterInflate();
    }

    private void initViews() {
        // A child is claimed only when its id is nonzero, the view is found and none was claimed
        // before. The cast expects RelativeLayout params, and -1 equals RelativeLayout.TRUE.
        if (leftId != 0 && findViewById(leftId) != null && leftView == null) {
            leftView = findViewById(leftId);
            RelativeLayout.LayoutParams leftLp = (LayoutParams) leftView.getLayoutParams();
            leftLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
            leftLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            leftView.setLayoutParams(leftLp);

            leftView.setVisibility(leftVisible ? VISIBLE : GONE);
        }
        if (rightId != 0 && findViewById(rightId) != null && rightView == null) {
            rightView = findViewById(rightId);
            RelativeLayout.LayoutParams rightLp = (LayoutParams) rightView.getLayoutParams();
            rightLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
            rightLp.addRule(RelativeLayout.CENTER_VERTICAL, -1);
            rightView.setLayoutParams(rightLp);

            rightView.setVisibility(rightVisible ? VISIBLE : GONE);
        }
        if (titleId != 0 && findViewById(titleId) != null && titleView == null) {
            titleView = (TextView) findViewById(titleId);
            RelativeLayout.LayoutParams titleLp = (LayoutParams) titleView.getLayoutParams();
            // The title is only centred horizontally; its vertical placement comes from the
            // layout.
            titleLp.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            titleView.setLayoutParams(titleLp);

            titleView.setVisibility(titleVisible ? VISIBLE : GONE);
        }
    }

    /**
     * Each stays null until initViews finds the matching child, so callers and subclasses must
     * check for null.
     */
    protected View leftView;
    protected View rightView;
    protected TextView titleView;

    public View leftView() {
        return leftView;
    }
    public View rightView() {
        return rightView;
    }
    public View titleView() {
        return titleView;
    }

    /**
     * These defaults return 0, meaning no such child; subclasses override them to name ids in
     * their layout.
     */
    protected int getLeftId() {
        return 0;
    }
    protected int getRightId() {
        return 0;
    }
    protected int getTitleId() {
        return 0;
    }

    abstract protected int layoutId();
    /**
     * A hook that runs after initViews in onFinishInflate, so subclasses can attach listeners to
     * the views already found.
     */
    protected void afterInflate() {};
}
