/*
 * FrameLayout base that runs the init hook and then applyTheme from every constructor. It also
 * offers findViewById helpers that cast to TextView or EditText. Theming is switched on or off for
 * each context through ThemeUtils and goes through the shared ThemePlugin instance. Both hooks run
 * inside a subclass's super constructor call, before that subclass's field initializers.
 */
package com.vallenix.android.common.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;

public class FbFrameLayout extends FrameLayout implements IThemable {
    public FbFrameLayout(Context context) {
        super(context);
        init(context, LayoutInflater.from(context), null);
        applyTheme();
    }

    public FbFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, LayoutInflater.from(context), attrs);
        applyTheme();
    }

    public FbFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, LayoutInflater.from(context), attrs);
        applyTheme();
    }

    /**
     * attrs is null for the code-only constructor.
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
}
