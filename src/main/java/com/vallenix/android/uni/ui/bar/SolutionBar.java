/*
 * Sets a QuestionBar up for viewing solutions: it replaces the question-mode initView, hides
 * scratch, time, browse-progress and remove, and wires back, answer card, collect and more to the
 * delegate. Collect is a checked item whose state the caller sets through render and whose
 * visibility showCollect switches.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.util.UIUtils;

public class SolutionBar extends QuestionBar {

    public SolutionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SolutionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SolutionBar(Context context) {
        super(context);
    }

    /**
     * super.initView is not called, so scratch and time get no listeners, and collect keeps the
     * visibility from its layout until showCollect runs.
     */
    @Override
    protected void initView() {
        wrapperScratch.setVisibility(View.GONE);
        wrapperTime.setVisibility(View.GONE);
        wrapperBrowseProgress.setVisibility(View.GONE);
        wrapperRemove.setVisibility(View.GONE);

        btnBack.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                delegate.onBackClick();
            }
        });

        btnAnswerCard.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                delegate.onAnswerCardClick();
            }
        });

        btnCollect.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Reports the requested state, which is the inverse of the current check, without
                // changing it; render applies the result, so an unchecked item sends true.
                delegate.onCollectClick(!btnCollect.isChecked());
            }
        });

        btnMore.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                int positionX = UIUtils.getLocationCenterX(btnMore);
                delegate.onMoreClick(positionX);
            }
        });
    }

    public void render(boolean collected) {
        btnCollect.setChecked(collected);
    }
    
    /**
     * 是否显示收藏组件
     * @param show
     */
    public void showCollect(boolean show) {
        wrapperCollect.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
