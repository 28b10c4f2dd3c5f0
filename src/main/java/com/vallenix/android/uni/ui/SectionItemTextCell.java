/*
 * Builds a horizontal settings row in init. It sets padding and a selector background, inflates
 * the row layout into itself, binds labelView and contentView, and sets the label once from
 * android:text. renderContent only replaces the right-hand text.
 */
package com.vallenix.android.uni.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

/**
 * A settings row: the label from android:text on the left and a content text on the right.
 */
public class SectionItemTextCell extends FbLinearLayout {

    @ViewId(R.id.text_label)
    private TextView labelView;
    @ViewId(R.id.text_content)
    private TextView contentView;

    public SectionItemTextCell(Context context) {
        super(context);
    }

    public SectionItemTextCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionItemTextCell(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.selector_list_item_bg);
        int padding = UIUtils.dip2pix(14);
        setPadding(padding, padding, padding, padding);
        inflater.inflate(R.layout.view_section_item_text_cell, this, true);
        // Has to follow the inflate, since the @ViewId fields are found among the inflated
        // children.
        Injector.inject(this, this);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        // Null when android:text is missing or no attributes were given, which leaves the label
        // empty.
        labelView.setText(a.getString(0));
        // The TypedArray is not used after being recycled.
        a.recycle();
    }

    public void renderContent(String content) {
        contentView.setText(content);
    }
}
