/*
 * Plain view whose background is a themed shadow color applied through the shared ThemePlugin.
 * Each constructor applies the theme right away, and isThemeEnable depends only on the context's
 * theme setting.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.vallenix.android.common.R;
import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;

public class ShadowBar extends View implements IThemable {

    @SuppressWarnings("deprecation")
    public ShadowBar(Context context) {
        super(context);
        applyTheme();
    }

    @SuppressWarnings("deprecation")
    public ShadowBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTheme();
    }

    public ShadowBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTheme();
    }

    @Override
    public void applyTheme() {
        // A color resource id is handed to the plugin as the background, so the color is chosen by
        // the plugin each time the theme is applied.
        getThemePlugin().applyBackgroundDrawable(this, R.color.shadow_bar);
    }

    @Override
    public boolean isThemeEnable() {
        // There is no per-instance flag here, so theming follows the context setting alone.
        return ThemeUtils.isThemeEnable(getContext());
    }

    @Override
    public ThemePlugin getThemePlugin() {
        return ThemePlugin.getInstance();
    }

}
