package com.vallenix.android.common.theme;

/**
 * A screen or view that can re-apply its day or night resources.
 */
public interface IThemable {

    void applyTheme();

    ThemePlugin getThemePlugin();

    boolean isThemeEnable();
}
