/*
 * A SolutionBar for reviewing wrong answers that drops the answer card and instead shows
 * browse-progress and remove items, both forwarded to the delegate. SolutionBar's setup runs
 * first, so the visibility changes made here override those made there.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.util.UIUtils;

public class WrongSolutionBar extends SolutionBar {

    public WrongSolutionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WrongSolutionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrongSolutionBar(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        wrapperAnswerCard.setVisibility(View.GONE);
        wrapperBrowseProgress.setVisibility(View.VISIBLE);
        wrapperRemove.setVisibility(View.VISIBLE);

        btnBrowseProgress.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the more button, the position from UIUtils.getLocationCenterX is read at
                // click time and passed to onBrowseProgressClick.
                final int position = UIUtils.getLocationCenterX(btnBrowseProgress);
                delegate.onBrowseProgressClick(position);
            }
        });

        btnRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.onRemoveClick();
            }
        });
    }
}
