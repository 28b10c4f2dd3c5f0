/*
 * Builds a single-choice list row entirely in the constructor: list layout params, padding, text
 * size and colour, a selector background and a radio-button check mark. render only sets the text
 * from the item's description.
 */
package com.vallenix.android.uni.ui.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.CheckedTextView;

import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.profile.IProfileSelectItem;

/**
 * A row of a single-choice profile list: the item's description with a check mark that follows
 * the list's checked position.
 */
public class ProfileSelectItem extends CheckedTextView {

    public ProfileSelectItem(Context context) {
        super(context);
        // AbsListView.LayoutParams, because the row is handed to a list: full width, with the
        // height taken from the content.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtils.dip2pix(16);
        setPadding(padding, padding, padding, padding);
        // getDimension already returns pixels, so the size is set in PX units to avoid scaling it
        // a second time.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_normal));
        setTextColor(getResources().getColor(R.color.black_default));
        setBackgroundResource(R.drawable.selector_list_item_bg);
        setCheckMarkDrawable(android.R.drawable.btn_radio);
    }

    public void render(IProfileSelectItem item) {
        setText(item.getDesc());
    }
}
