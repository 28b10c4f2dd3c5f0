/*
 * A FrameLayout that shrinks its own measured size to the keynote's width-to-height proportions
 * within the space its parent allows, then measures its children again. setKeynoteWH stores the
 * keynote's real size and requests a layout so onMeasure runs with the new values. After the
 * fitted size is set, MATCH_PARENT children are sized exactly to it, and other children are sized
 * from the parent's original specs.
 */
package com.vallenix.truman.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vallenix.android.common.util.ImageUtils;

public class KeynoteContainer extends FrameLayout {
    private int keynoteRealW;
    private int keynoteRealH;

    public KeynoteContainer(final Context context) {
        super(context);
    }

    public KeynoteContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public KeynoteContainer(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setKeynoteWH(int w, int h) {
        keynoteRealW = w;
        keynoteRealH = h;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
            final int heightMeasureSpec) {
        // The sizes measured here are the available space that the keynote is fitted into.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int needW = getMeasuredWidth();
        int needH = getMeasuredHeight();
        int keynoteRatio = needH == 0 ? 0 : needW / needH;

        // Fit the keynote's own aspect ratio into the available space
        Point size = ImageUtils.calOptimumSize(new Point(needW, needH),
                new Point(keynoteRealW, keynoteRealH));
        setMeasuredDimension(size.x, size.y);

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) child
                    .getLayoutParams();
            int childWidthMeasureSpec;
            // super measured MATCH_PARENT children against the larger unfitted size, so they are
            // given an exact spec from the fitted size. For example, a fitted width of 800,
            // padding 10 on each side and no margins give an exact width of 780.
            if (lp.width == LayoutParams.MATCH_PARENT) {
                final int width = getMeasuredWidth()
                        - getPaddingLeft() - getPaddingRight() - lp.leftMargin
                        - lp.rightMargin;
                childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width,
                        MeasureSpec.EXACTLY);
            } else {
                // Other children are measured against the parent's original spec, not the fitted
                // size.
                childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
                        getPaddingLeft() + getPaddingRight() + lp.leftMargin
                                + lp.rightMargin, lp.width);
            }

            int childHeightMeasureSpec;
            if (lp.height == LayoutParams.MATCH_PARENT) {
                final int height = getMeasuredHeight()
                        - getPaddingTop() - getPaddingBottom() - lp.topMargin
                        - lp.bottomMargin;
                childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
                        MeasureSpec.EXACTLY);
            } else {
                childHeightMeasureSpec = getChildMeasureSpec(
                        heightMeasureSpec, getPaddingTop() + getPaddingBottom()
                        + lp.topMargin + lp.bottomMargin,
                        lp.height);
            }

            // This replaces the measurements that super.onMeasure made for each child.
            child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        }
    }
}
