/*
 * Shows a discrete progress value as a horizontal row of maxProgress image views: the first
 * progress cells use the filled drawable and the rest use the empty one. render and renderEmpty
 * rebuild every child from scratch. renderAnimation then fills one existing child at a time, so
 * render or renderEmpty must have created the children first. The setters only store values, which
 * take effect on the next render call. applyTheme re-applies drawables to whatever children exist,
 * using the stored progress.
 */
package com.vallenix.android.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vallenix.android.common.R;
import com.vallenix.android.common.ui.container.FbLinearLayout;

public class DiscreteProgressBar extends FbLinearLayout {
    public static final int DEFAULT_MAX_PROGRESS = 5;

    private int maxProgress;
    private int progress;
    private int horiSpacing;
    private int drawableId;
    private int emptyDrawableId;

    public DiscreteProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DiscreteProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DiscreteProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);

        setOrientation(LinearLayout.HORIZONTAL);

        // When attributes are missing, the bar gets 5 cells, no spacing and drawable ids of 0, and
        // a drawable id of 0 turns off all rendering below.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.DiscreteProgressBar, 0, 0);
        maxProgress = typedArray.getInteger(R.styleable.DiscreteProgressBar_discreteProgressMax, DEFAULT_MAX_PROGRESS);
        horiSpacing = typedArray.getDimensionPixelSize(R.styleable.DiscreteProgressBar_discreteProgressSpacing, 0);
        drawableId = typedArray.getResourceId(R.styleable.DiscreteProgressBar_discreteProgressDrawable, 0);
        emptyDrawableId = typedArray
                .getResourceId(R.styleable.DiscreteProgressBar_discreteProgressEmptyDrawable, 0);
        typedArray.recycle();
    }

    public void render(int progress) {
        this.progress = progress;
        // Nothing is drawn unless both drawables are set; in that case the old children stay as
        // they were, while progress is still updated. For example, maxProgress 5 with progress 2
        // gives two filled cells and three empty ones, and every cell except the first gets
        // horiSpacing as its left margin.
        if (drawableId != 0 && emptyDrawableId != 0) {
            removeAllViews();
            for (int i = 0; i < maxProgress; i++) {
                ImageView child = new ImageView(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.setMargins(horiSpacing, 0, 0, 0);
                }
                int resId = i < progress ? drawableId : emptyDrawableId;
                getThemePlugin().applyImageResource(child, resId);
                addView(child, params);
            }
        }
    }

    /**
     * Stores progress but draws every cell empty, so renderAnimation can later fill the cells
     * below progress one at a time.
     */
    public void renderEmpty(int progress) {
        this.progress = progress;
        if (drawableId != 0 && emptyDrawableId != 0) {
            removeAllViews();
            for (int i = 0; i < maxProgress; i++) {
                ImageView child = new ImageView(getContext());
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (i != 0) {
                    params.setMargins(horiSpacing, 0, 0, 0);
                }
                getThemePlugin().applyImageResource(child, emptyDrawableId);
                addView(child, params);
            }
        }
    }

    public void renderAnimation(int position) {
        // Positions at or past the stored progress are ignored. A prior render or renderEmpty call
        // must have created a child at this position.
        if (drawableId != 0 && emptyDrawableId != 0 && position < progress) {
            ImageView child = (ImageView) getChildAt(position);
            getThemePlugin().applyImageResource(child, drawableId);
        }
    }

    public void setSpacing(int spacing) {
        this.horiSpacing = spacing;
    }

    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    public void setEmptyDrawableId(int emptyDrawableId) {
        this.emptyDrawableId = emptyDrawableId;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        for (int i = 0; i < getChildCount(); i++) {
            // Each child is cast to ImageView, which holds because render and renderEmpty add only
            // ImageViews.
            ImageView image = (ImageView) getChildAt(i);
            int resId = i < progress ? drawableId : emptyDrawableId;
            getThemePlugin().applyImageResource(image, resId);
        }
    }
}
