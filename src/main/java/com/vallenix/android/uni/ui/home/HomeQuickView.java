/*
 * Home entry view holding one checkable text whose checked state reflects whether the user is
 * expired. init inflates the layout and binds quickView through Injector, and render then sets the
 * checked state.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckedTextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.UIConst;

public class HomeQuickView extends FbLinearLayout {

    private static final int PADDING = UIConst.MARGIN_NORMAL;

    @ViewId(R.id.text_quick)
    private CheckedTextView quickView;


    public HomeQuickView(Context context) {
        super(context);
    }

    public HomeQuickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeQuickView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        inflater.inflate(R.layout.portal_view_home_quick, this, true);
        // Must follow inflate so that the text_quick id resolves.
        Injector.inject(this, this);
    }

    /**
     * The flag is inverted: render(false) checks the text and render(true) unchecks it.
     */
    public void render(boolean expired) {
        quickView.setChecked(!expired);
    }
}
