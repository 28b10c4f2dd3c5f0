/*
 * A NavigationBar with its own layout and view ids, whose left item acts as back through
 * OnBackClickListener. A title string resource can come from the TitleBar styleable in XML:
 * initAttrs stores it and afterInflate applies it. Setters let callers change the title id,
 * replace the title view or set the title text.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.ui.bar.NavigationBar;
import com.vallenix.android.common.ui.listener.OnBackClickListener;
import com.vallenix.android.uni.R;

public class YtkMessagesBar extends NavigationBar {

    private int titleTextId;

    public YtkMessagesBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public YtkMessagesBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YtkMessagesBar(Context context) {
        super(context);
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.TitleBar, 0, 0);
        // Index 3 of R.styleable.TitleBar is read as a resource id. titleTextId stays 0 when the
        // attribute is absent, and afterInflate treats 0 as no title.
        if (typedArray.hasValue(3)) {
            titleTextId = typedArray.getResourceId(3, 0);
        }

        // Recycled once its values are read, since a TypedArray must not be used after recycle.
        typedArray.recycle();
    }

    @Override
    protected void afterInflate() {
        super.afterInflate();
        if (titleTextId != 0) {
            setTitle(titleTextId);
        }
        leftView.setOnClickListener(new OnBackClickListener(getContext()));
    }

    @Override
    protected int layoutId() {
        return R.layout.view_ytk_messages_bar;
    }

    @Override
    protected int getTitleId() {
        return R.id.ytk_messages_bar_text_title;
    }

    @Override
    protected int getLeftId() {
        return R.id.ytk_messages_bar_checked_left;
    }

    @Override
    protected int getRightId() {
        return R.id.ytk_messages_bar_checked_right;
    }

    public void setTitleId(int id) {
        this.titleId = id;
    }

    public void setTitleView(View view) {
        this.titleView = view;
    }

    /**
     * Both setTitle overloads cast titleView, so a view passed to setTitleView must be a TextView,
     * or they throw ClassCastException.
     */
    public void setTitle(String text) {
        ((TextView)titleView).setText(text);
    }

    public void setTitle(int strId) {
        ((TextView)titleView).setText(strId);
    }
}
