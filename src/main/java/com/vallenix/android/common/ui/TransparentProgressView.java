/*
 * Progress panel with its own layout and no background, so only the inflated content shows. Its
 * title setters write the text directly, with no empty check and no minimum size.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.container.FbRelativeLayout;

public class TransparentProgressView extends FbRelativeLayout {
    private TextView titleView;

    public TransparentProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TransparentProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TransparentProgressView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        inflater.inflate(R.layout.view_transparent_progress, this);
        titleView = (TextView) findViewById(R.id.tv_dialog_msg);
        // Resource id 0 clears any background that the superclass or a style may have set.
        setBackgroundResource(0);
    }

    public void setTitle(String msg) {
        // An empty message leaves the title visible, showing empty text.
        titleView.setText(msg);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }
}
