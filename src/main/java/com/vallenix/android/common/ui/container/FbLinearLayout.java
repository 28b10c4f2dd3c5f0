/*
 * LinearLayout base with the same hooks and helpers as the other containers: init then applyTheme
 * on construction, typed findViewById casts, and the shared ThemePlugin. An optional AspectRatio
 * can reshape measurement: after a normal measure pass the view is measured again with the specs
 * the ratio returns.
 */
package com.vallenix.android.common.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ui.AspectRatio;

public class FbLinearLayout extends LinearLayout implements IThemable {

    /**
     * When null, measurement is left as LinearLayout does it.
     */
    private AspectRatio ratio;

    public FbLinearLayout(Context context) {
        super(context);
        init(context, LayoutInflater.from(context), null);
        applyTheme();
    }

    public FbLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, LayoutInflater.from(context), attrs);
        applyTheme();
    }

    public FbLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, LayoutInflater.from(context), attrs);
        applyTheme();
    }

    /**
     * Runs before applyTheme; attrs is null when the view is built in code.
     */
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {

    }

    /**
     * textId is a string resource id; a missing view throws NullPointerException and a
     * non-TextView throws ClassCastException.
     */
    protected void setText(int viewId, int textId) {
        textView(viewId).setText(textId);
    }

    protected void setText(int viewId, String text) {
        textView(viewId).setText(text);
    }

    protected EditText editText(int viewId) {
        return (EditText) findViewById(viewId);
    }

    protected TextView textView(int viewId) {
        return (TextView) findViewById(viewId);
    }

    @Override
    public boolean isThemeEnable() {
        return ThemeUtils.isThemeEnable(getContext());
    }

    @Override
    public void applyTheme() {

    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

    public void setRatio(AspectRatio ratio) {
        // Does not request layout, so it takes effect on the next measure pass.
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The first pass gives the ratio a measured view to work from; size[0] is the width spec
        // and size[1] the height spec for the second pass.
        if (ratio != null) {
            int[] size = ratio.makeMeasureSpec(this);
            super.onMeasure(size[0], size[1]);
        }
    }
}
