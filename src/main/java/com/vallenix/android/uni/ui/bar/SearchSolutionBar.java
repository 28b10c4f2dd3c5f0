/*
 * A SolutionBar variant that keeps SolutionBar's setup and then hides two more items. Since
 * SolutionBar already hides scratch and time, this leaves back and, when shown, collect.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;

public class SearchSolutionBar extends SolutionBar {
    public SearchSolutionBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SearchSolutionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchSolutionBar(Context context) {
        super(context);
    }

    @Override
    protected void initView() {
        super.initView();
        // Hide the answer card and more buttons.
        wrapperAnswerCard.setVisibility(GONE);
        wrapperMore.setVisibility(GONE);
    }
}
