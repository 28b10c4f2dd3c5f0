/*
 * Title bar variant with its own layout that binds the inherited left, right and title views and
 * adds a choice area with an arrow indicator. enableChoice and disableChoice show or remove the
 * arrow, while showChoice and hideChoice flip it between up and down images. All four need the
 * layout to contain choice_indicator.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.vallenix.android.common.ui.bar.TitleBar;
import com.vallenix.android.uni.R;

public class ChoiceTitleBar extends TitleBar {

    View choiceArea;
    ImageView choiceIndicator;

    public ChoiceTitleBar(Context context) {
        super(context);
    }

    public ChoiceTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChoiceTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int layoutId() {
        return R.layout.view_choice_title_bar;
    }

    @Override
    protected void initViews() {
        // Each inherited view is null-checked, so a layout without that id leaves it null. Its
        // visibility follows the matching inherited visible flag.
        leftView = findViewById(R.id.checked_left);
        if (null != leftView) {
            leftView.setVisibility(leftVisible ? View.VISIBLE : View.GONE);
        }

        rightView = findViewById(R.id.checked_right);
        if (null != rightView) {
            rightView.setVisibility(rightVisible? View.VISIBLE : View.GONE);
        }

        titleView = findViewById(R.id.title);
        if (null != titleView) {
            titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        }

        choiceArea = findViewById(R.id.choice_area);
        choiceIndicator = (ImageView) findViewById(R.id.choice_indicator);
    }

    /**
     * Hands out the raw area view, for example so a click listener can be attached. It is null if
     * the layout has no choice_area.
     */
    public View getChoiceArea() {
        return choiceArea;
    }

    public void enableChoice() {
        choiceIndicator.setVisibility(View.VISIBLE);
    }

    public void disableChoice() {
        choiceIndicator.setVisibility(View.GONE);
    }

    public void showChoice() {
        choiceIndicator.setImageResource(R.drawable.arrow_up_white);
    }

    public void hideChoice() {
        choiceIndicator.setImageResource(R.drawable.arrow_down_white);
    }
}
