/*
 * Builds a clickable profile row from view_profile_item: its name text comes from android:text in
 * the XML and can be replaced with setName. The remind mark, the description and the divider below
 * are each changed by their own setter. The views are bound by Injector after inflation, so the
 * setters can be used once construction ends.
 */
package com.vallenix.android.uni.ui.profile;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;

/**
 * A profile row: name (android:text in the layout), an optional remind mark, a description on the
 * right and a divider below.
 */
public class ProfileItem extends FbLinearLayout {

    @ViewId(R.id.text_name)
    private TextView nameView;
    @ViewId(R.id.image_remind)
    private ImageView remindView;
    @ViewId(R.id.text_desc)
    private TextView descView;
    @ViewId(R.id.divider)
    private View dividerView;

    public ProfileItem(Context context) {
        super(context);
    }

    public ProfileItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.selector_list_item_bg);
        inflater.inflate(R.layout.view_profile_item, this, true);
        Injector.inject(this, this);
        // Reads only android:text; for a view made in code attrs is null, getString returns null,
        // and the name stays empty.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        nameView.setText(a.getString(0));
        // The TypedArray goes back to the platform here and must not be read afterwards.
        a.recycle();
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    public void showRemind() {
        // Uses the default dot drawable.
        showRemind(R.drawable.shape_remind_dot);
    }

    /**
     * 0 shows no image.
     */
    public void showRemind(int drawableId) {
        // The mark becomes visible whatever drawable is passed; only hideRemind hides it again.
        remindView.setImageResource(drawableId);
        remindView.setVisibility(VISIBLE);
    }

    public void hideRemind() {
        remindView.setVisibility(GONE);
    }

    public void showDivider(boolean show) {
        dividerView.setVisibility(show ? VISIBLE : GONE);
    }
}
