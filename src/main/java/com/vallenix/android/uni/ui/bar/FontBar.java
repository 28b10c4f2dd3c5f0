/*
 * In init the bar inflates its layout, binds three CheckedTextViews and gives each a click
 * listener that holds that view's size constant. A tap first runs setDefaultFontSize, which checks
 * the tapped view and unchecks the other two, then passes the size to the delegate if one is set.
 * Callers showing a stored size use setDefaultFontSize directly, and the delegate can be set at
 * any time because it is read on each tap.
 */
package com.vallenix.android.uni.ui.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

/**
 * Three font size choices (FontPlugin.FontSize SMALL, MEDIUM, LARGE). A tap checks the choice and
 * tells the delegate the size.
 */
public class FontBar extends FbLinearLayout {

    @ViewId(R.id.font_small)
    private CheckedTextView smallView;
    @ViewId(R.id.font_medium)
    private CheckedTextView mediumView;
    @ViewId(R.id.font_large)
    private CheckedTextView largeView;

    private FontDelegate delegate;

    public FontBar(Context context) {
        super(context);
    }

    public FontBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = UIUtils.dip2pix(12);
        setPadding(padding, padding, padding, padding);
        inflater.inflate(R.layout.view_font_bar, this, true);
        // Has to follow the inflate, since the three views are found among its children.
        Injector.inject(this, this);
        listen(smallView, FontPlugin.FontSize.SMALL);
        listen(mediumView, FontPlugin.FontSize.MEDIUM);
        listen(largeView, FontPlugin.FontSize.LARGE);
    }

    /**
     * size is final so the anonymous listener can capture it, giving each view its own constant.
     */
    private void listen(CheckedTextView view, final int size) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check marks update before the delegate is told, so the bar shows the choice
                // even when no delegate is set.
                setDefaultFontSize(size);
                if (delegate != null) {
                    delegate.onSizeChanged(size);
                }
            }
        });
    }

    /**
     * Checks the choice for the size without telling the delegate.
     */
    public void setDefaultFontSize(int size) {
        // Each view compares the size to its own constant, so a value matching none of the three
        // leaves all of them unchecked.
        smallView.setChecked(size == FontPlugin.FontSize.SMALL);
        mediumView.setChecked(size == FontPlugin.FontSize.MEDIUM);
        largeView.setChecked(size == FontPlugin.FontSize.LARGE);
    }

    public void setDelegate(FontDelegate delegate) {
        this.delegate = delegate;
    }

    public interface FontDelegate {
        void onSizeChanged(int size);
    }
}
