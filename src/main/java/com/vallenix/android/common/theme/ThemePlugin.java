/*
 * Applies day or night variants of resources to Android views through one shared instance. The
 * current theme is read from the preference store when that instance is created, and changeTheme
 * writes it back. Public overloads either find a child view by id or take the view's own context.
 * They then delegate to Context-taking methods, which ask ThemeUtils to map a resource id, color,
 * drawable or URL to the current theme and set the result on the view. Every apply method returns
 * this, so calls chain. A theme change affects only later apply calls; views already styled keep
 * their resources until they are reapplied.
 */
package com.vallenix.android.common.theme;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallenix.android.common.R;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.ui.AsyncImageView;

public class ThemePlugin {

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static ThemePlugin instance;

    public static enum THEME {
        /**
         * DAY has an empty suffix and NIGHT has "_night", so formatResName turns "bg_main" into
         * "bg_main_night" under NIGHT and leaves it unchanged under DAY.
         */
        DAY(""), NIGHT("_night");

        String resPrefix;

        private THEME(String pre) {
            this.resPrefix = pre;
        }

        public String formatResName(String name) {
            return name + resPrefix;
        }

        /**
         * Of the two constants, only NIGHT returns true.
         */
        public boolean hasResPrefix() {
            return !TextUtils.isEmpty(resPrefix);
        }
    }

    /**
     * This initializer runs when the single instance is constructed, so the preference store must
     * be usable by the first getInstance call.
     */
    private THEME theme = FbDataSource.getInstance().getPrefStore().getTheme();

    public static ThemePlugin getInstance() {
        if (instance == null) {
            instance = new ThemePlugin();
        }
        return instance;
    }

    /**
     * The in-memory theme is set before persisting, so apply calls made right after this see the
     * new theme.
     */
    public void changeTheme(THEME newTheme) {
        this.theme = newTheme;

        FbDataSource.getInstance().getPrefStore().setTheme(newTheme);
    }

    public THEME getCurrentTheme() {
        return theme;
    }

    /**
     * The id must exist inside view's hierarchy; a null from findViewById would fail in the
     * delegate when it calls getContext.
     */
    public ThemePlugin applyBackgroundDrawable(View view, int belongView, int resId) {
        return applyBackgroundDrawable(view.findViewById(belongView), resId);
    }

    public ThemePlugin applyBackgroundColor(View view, int belongView, int resId) {
        return applyBackgroundColor(view.findViewById(belongView), resId);
    }

    public ThemePlugin applyTextColor(View view, int belongView, int resId) {
        // The view found by id must be a TextView, or the cast throws.
        return applyTextColor((TextView)view.findViewById(belongView), resId);
    }

    public ThemePlugin applyButtonTextColor(View view, int belongView, int resId) {
        return applyButtonTextColor((Button)view.findViewById(belongView), resId);
    }

    public ThemePlugin applyImageResource(View view, int belongView, int resId) {
        return applyImageResource((ImageView)view.findViewById(belongView), resId);
    }

    /**
     * Uses the view's own context for resource lookup.
     */
    public ThemePlugin applyBackgroundDrawable(View view, int resId) {
        return applyBackgroundDrawable(view.getContext(), view, resId);
    }

    public ThemePlugin applyBackgroundColor(View view, int resId) {
        return applyBackgroundColor(view.getContext(), view, resId);
    }

    public ThemePlugin applyTextColor(TextView view, int resId) {
        return applyTextColor(view.getContext(), view, resId);
    }

    public ThemePlugin applyButtonTextColor(Button view, int resId) {
        return applyButtonTextColor(view.getContext(), view, resId);
    }

    public ThemePlugin applyImageResource(ImageView view, int resId) {
        return applyImageResource(view.getContext(), view, resId);
    }

    public ThemePlugin applyAsyncImageResource(AsyncImageView view, String remoteUrl) {
        return applyAsyncImageResource(view.getContext(), view, remoteUrl);
    }

    /**
     * Zeros for the other sides mean no drawable there, so any existing top, right or bottom
     * drawable is cleared.
     */
    public ThemePlugin applyTextLeftDrawable(TextView view, int lId) {
        return applyTextDrawable(view, lId, 0, 0, 0);
    }

    public ThemePlugin applyTextRightDrawable(TextView view, int rId) {
        return applyTextDrawable(view, 0, 0, rId, 0);
    }

    public ThemePlugin applyTextDrawable(TextView view, int lId, int tId, int rId, int bId) {
        return applyTextDrawable(view.getContext(), view, lId, tId, rId, bId);
    }

    public ThemePlugin applyListDividerDrawable(ListView view, int resId) {
        return applyListDividerDrawable(view.getContext(), view, resId);
    }

    public ThemePlugin applyListDividerColor(ListView view, int resId) {
        return applyListDividerColor(view.getContext(), view, resId);
    }

    public ThemePlugin applyListSelector(ListView view, int resId) {
        return applyListSelector(view.getContext(), view, resId);
    }

    public ThemePlugin applySeekbarThumb(SeekBar view, int resId) {
        return applySeekbarThumb(view.getContext(), view, resId);
    }

    public ThemePlugin applyProgressDrawable(ProgressBar view, int resId) {
        return applyProgressDrawable(view.getContext(), view, resId);
    }

    public ThemePlugin applyBackgroundDrawable(Context context, View view, int resId) {
        // ThemeUtils returns the resource id to use for the current theme, which is then set as
        // the background.
        int curResId = ThemeUtils.processDrawableResId(context, theme, resId);
        view.setBackgroundResource(curResId);
        return this;
    }

    public ThemePlugin applyBackgroundColor(Context context, View view, int resId) {
        // The mapped color id is applied as a background resource id, not as a color value.
        int curResId = ThemeUtils.processColorResId(context, theme, resId);
        view.setBackgroundResource(curResId);
        return this;
    }

    public ThemePlugin applyTextColor(Context context, TextView view, int resId) {
        // The value from processColorList for the current theme is passed straight to
        // setTextColor.
        view.setTextColor(ThemeUtils.processColorList(context, theme, resId));
        return this;
    }

    /**
     * Private; reached only through the public Button overload.
     */
    private ThemePlugin applyButtonTextColor(Context context, Button view, int resId) {
        view.setTextColor(ThemeUtils.processColorList(context, theme, resId));
        return this;
    }

    public ThemePlugin applyImageResource(Context context, ImageView view, int resId) {
        int curResId = ThemeUtils.processDrawableResId(context, theme, resId);
        view.setImageResource(curResId);
        return this;
    }

    private ThemePlugin applyAsyncImageResource(Context context, AsyncImageView view, String remoteUrl) {
        // The URL is mapped for the theme only when the view has image theming enabled; otherwise
        // it loads unchanged.
        view.loadFromRemoteUrl(view.isImageThemeEnable() ? ThemeUtils.processImageUrl(context, theme, remoteUrl) : remoteUrl);
        return this;
    }

    private ThemePlugin applyTextDrawable(Context context, TextView view, int lId, int tId, int rId, int bId) {
        // A zero id means no drawable for setCompoundDrawablesWithIntrinsicBounds, so zeros pass
        // through unmapped. For example, applyTextLeftDrawable(v, id) maps only lId and leaves the
        // other three at 0.
        int curLId = lId == 0 ? lId : ThemeUtils.processDrawableResId(context, theme, lId);
        int curRId = rId == 0 ? rId : ThemeUtils.processDrawableResId(context, theme, rId);
        int curTId = tId == 0 ? tId : ThemeUtils.processDrawableResId(context, theme, tId);
        int curBId = bId == 0 ? bId : ThemeUtils.processDrawableResId(context, theme, bId);
        // All four sides are replaced at once, so any side passed as 0 loses its previous
        // drawable.
        view.setCompoundDrawablesWithIntrinsicBounds(curLId, curTId, curRId, curBId);
        return this;
    }

    private ThemePlugin applyListDividerDrawable(Context context, ListView listView, int resId) {
        Drawable d = ThemeUtils.processDrawable(context, theme, resId);
        listView.setDivider(d);
        return this;
    }

    private ThemePlugin applyListDividerColor(Context context, ListView listView, int resId) {
        int color = ThemeUtils.processColor(context, theme, resId);
        ColorDrawable drawable = new ColorDrawable(color);
        listView.setDivider(drawable);
        // This must follow setDivider, because setDivider resets the height to the drawable's
        // intrinsic height, and a ColorDrawable has none.
        listView.setDividerHeight((int) context.getResources().getDimension(R.dimen.divider_height));
        return this;
    }

    private ThemePlugin applyListSelector(Context context, ListView listView, int resId) {
        Drawable d = ThemeUtils.processDrawable(context, theme, resId);
        listView.setSelector(d);
        return this;
    }

    private ThemePlugin applySeekbarThumb(Context context, SeekBar seekbar, int resId) {
        Drawable d = ThemeUtils.processDrawable(context, theme, resId);
        // The thumb is given its intrinsic size as bounds before the SeekBar takes it.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        seekbar.setThumb(d);
        return this;
    }

    private ThemePlugin applyProgressDrawable(Context context, ProgressBar progressBar, int resId) {
        // The bar's current progress drawable must be a LayerDrawable, or this cast throws; its
        // bounds are read before the swap.
        LayerDrawable oldD = (LayerDrawable) progressBar.getProgressDrawable();
        Drawable d = ThemeUtils.processDrawable(context, theme, resId);
        // keep the previous drawable's bounds so the bar doesn't resize
        d.setBounds(oldD.getBounds());
        progressBar.setProgressDrawable(d);
        return this;
    }
}
