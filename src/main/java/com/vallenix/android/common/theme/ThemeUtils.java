package com.vallenix.android.common.theme;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.vallenix.android.common.activity.FbActivity;

/**
 * Maps a day resource to its variant for a theme. The variant has the same type and the name
 * THEME.formatResName gives, so under NIGHT "bg_window" becomes "bg_window_night". A resource
 * without such a variant is used as it is.
 */
public class ThemeUtils {

    /**
     * A context that is not themable itself asks the context it wraps, so a view in a dialog
     * follows the activity behind it. Without a themable context the theme is off.
     */
    public static boolean isThemeEnable(Context context) {
        while (!(context instanceof IThemable) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof IThemable && ((IThemable) context).isThemeEnable();
    }

    /**
     * Calls applyTheme on view and on every view below it whose theme is enabled.
     */
    public static void applyThemeRecursively(View view) {
        if (view instanceof IThemable && ((IThemable) view).isThemeEnable()) {
            ((IThemable) view).applyTheme();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applyThemeRecursively(group.getChildAt(i));
            }
        }
    }

    /**
     * A dialog fragment shown embedded has no dialog, and then there is nothing to re-theme.
     */
    public static void applyThemeRecursively(FbActivity activity, Dialog dialog) {
        if (dialog != null) {
            applyThemeRecursively(dialog.getWindow().getDecorView());
        }
    }

    public static int processColor(Context context, int resId) {
        return processColor(context, currentTheme(), resId);
    }

    public static int processColor(Context context, ThemePlugin.THEME theme, int resId) {
        return context.getResources().getColor(processColorResId(context, theme, resId));
    }

    public static ColorStateList processColorList(Context context, ThemePlugin.THEME theme, int resId) {
        return context.getResources().getColorStateList(processColorResId(context, theme, resId));
    }

    public static int processColorResId(Context context, int resId) {
        return processColorResId(context, currentTheme(), resId);
    }

    public static int processColorResId(Context context, ThemePlugin.THEME theme, int resId) {
        return processResId(context, theme, resId);
    }

    public static Drawable processDrawable(Context context, ThemePlugin.THEME theme, int resId) {
        return context.getResources().getDrawable(processDrawableResId(context, theme, resId));
    }

    public static int processDrawableResId(Context context, int resId) {
        return processDrawableResId(context, currentTheme(), resId);
    }

    public static int processDrawableResId(Context context, ThemePlugin.THEME theme, int resId) {
        return processResId(context, theme, resId);
    }

    public static int processStyleResId(Context context, int resId) {
        return processResId(context, currentTheme(), resId);
    }

    /**
     * The theme suffix goes on the last path segment, before any query: ".../images/a?w=1" becomes
     * ".../images/a_night?w=1" under NIGHT. A suffix already there is dropped first, so a night
     * url maps back to the day url under DAY.
     */
    public static String processImageUrl(Context context, ThemePlugin.THEME theme, String url) {
        int queryStart = url.indexOf('?');
        String path = queryStart < 0 ? url : url.substring(0, queryStart);
        String query = queryStart < 0 ? "" : url.substring(queryStart);
        String nightSuffix = ThemePlugin.THEME.NIGHT.formatResName("");
        if (path.endsWith(nightSuffix)) {
            path = path.substring(0, path.length() - nightSuffix.length());
        }
        return theme.formatResName(path) + query;
    }

    private static ThemePlugin.THEME currentTheme() {
        return ThemePlugin.getInstance().getCurrentTheme();
    }

    private static int processResId(Context context, ThemePlugin.THEME theme, int resId) {
        if (!theme.hasResPrefix()) {
            return resId;
        }
        Resources res = context.getResources();
        int themedResId = res.getIdentifier(theme.formatResName(res.getResourceEntryName(resId)),
                res.getResourceTypeName(resId), res.getResourcePackageName(resId));
        return themedResId == 0 ? resId : themedResId;
    }
}
