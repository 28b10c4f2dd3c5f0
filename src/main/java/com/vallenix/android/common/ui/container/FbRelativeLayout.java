/*
 * RelativeLayout base that reads custom attributes through the initAttrs hook and then runs
 * applyTheme on construction. With a constructor attribute set, init reads it once. Without one,
 * generateLayoutParams passes each child's attribute set to initAttrs instead. It shares the typed
 * view helpers and ThemePlugin access of the other containers, and can re-measure through an
 * optional AspectRatio.
 */
package com.vallenix.android.common.ui.container;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ui.AspectRatio;

public class FbRelativeLayout extends RelativeLayout implements IThemable {
    /**
     * Set only when init read the constructor attributes; nothing else sets it.
     */
    private boolean initAttrs = false;
    private AspectRatio ratio;

    public FbRelativeLayout(Context context) {
        super(context);
        init(context, LayoutInflater.from(context), null);
        applyTheme();
    }

    public FbRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, LayoutInflater.from(context), attrs);
        applyTheme();
    }

    public FbRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, LayoutInflater.from(context), attrs);
        applyTheme();
    }

    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // Subclasses that override init call this first, so attributes are read before they
        // inflate children.
        if (attrs != null) {
            initAttrs = true;
            initAttrs(attrs);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // While the flag is false this runs for every child, each time with that child's attribute
        // set.
        if (!initAttrs) {
            initAttrs(attrs);
        }
        return super.generateLayoutParams(attrs);
    }

    /**
     * Empty hook; reached from init or generateLayoutParams.
     */
    protected void initAttrs(AttributeSet attrs) {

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

    // 自定义 measure 策略。比如 1600 * 1200 固定长宽比。
    public void setRatio(AspectRatio ratio) {
        this.ratio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures normally first, then again with the ratio's specs: size[0] for width, size[1]
        // for height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (ratio != null) {
            int[] size = ratio.makeMeasureSpec(this);
            super.onMeasure(size[0], size[1]);
        }
    }
}
