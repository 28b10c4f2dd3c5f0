/*
 * Draws the expand/fold indicator of one tree row: a toggle image plus top and bottom connector
 * lines whose sizes depend on the row's depth. render takes the depth and state, shows or blanks
 * each line and resizes both through their layout params. It then applies the toggle drawable
 * through the theme plugin.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vallenix.android.common.theme.IThemable;
import com.vallenix.android.common.ui.container.FbRelativeLayout;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.R;

public class HomeTreeLevelIndicator extends FbRelativeLayout implements IThemable {

    private ImageView imageToggle;
    private View lineTop, lineBtm;
    private boolean hasChildren = false;
    private boolean isExpanded = false;

    public HomeTreeLevelIndicator(Context context) {
        super(context);
    }

    public HomeTreeLevelIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeTreeLevelIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        // With a root given, inflate attaches the layout to this view directly.
        inflater.inflate(R.layout.portal_view_home_tree_level_indicator, this);
        imageToggle = (ImageView) findViewById(R.id.image_toggle);
        lineTop = findViewById(R.id.line_top);
        lineBtm = findViewById(R.id.line_bottom);
    }

    public void render(int level, boolean isHasChildren, boolean isExp, boolean topVisible,
            boolean btmVisible) {
        this.hasChildren = isHasChildren;
        this.isExpanded = isExp;
        // INVISIBLE rather than GONE keeps each line's space in the layout even when the line is
        // not drawn.
        lineTop.setVisibility((topVisible ? View.VISIBLE : View.INVISIBLE));
        lineBtm.setVisibility((btmVisible ? View.VISIBLE : View.INVISIBLE));
        // setImageLevel passes the depth to the drawable as its level, and getToggleRes separately
        // picks the resource from the child and expand state.
        imageToggle.setImageLevel(level);
        // The casts require both lines to sit in a RelativeLayout parent.
        RelativeLayout.LayoutParams layoutParams =
                (LayoutParams) lineTop.getLayoutParams();
        layoutParams.height = topLineHeight(level);
        lineTop.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParamsBtm =
                (LayoutParams) lineBtm.getLayoutParams();
        layoutParamsBtm.topMargin = btmLineMarginTop(level);
        lineBtm.setLayoutParams(layoutParamsBtm);
        getThemePlugin().applyImageResource(imageToggle,
                getToggleRes(this.hasChildren, this.isExpanded));
    }

    /**
     * Deeper rows get taller top lines: level 0 gives 17dp, level 1 gives 19dp, and any other
     * level, including negatives, gives 22dp, each converted to pixels.
     */
    private int topLineHeight(int level) {
        if (level == 0) {
            return UIUtils.dip2pix(17);
        } else if (level == 1) {
            return UIUtils.dip2pix(19);
        } else {
            return UIUtils.dip2pix(22);
        }
    }

    /**
     * The bottom line starts higher as depth grows: 32dp at level 0, 31dp at level 1 and 29dp
     * otherwise.
     */
    private int btmLineMarginTop(int level) {
        if (level == 0) {
            return UIUtils.dip2pix(32);
        } else if (level == 1) {
            return UIUtils.dip2pix(31);
        } else {
            return UIUtils.dip2pix(29);
        }
    }

    /**
     * A row without children always gets the none image, whatever isExpanded says.
     */
    private int getToggleRes(boolean hasChildren, boolean isExpanded) {
        if (!hasChildren) {
            return R.drawable.level_drawable_home_tree_indicator_none;
        } else if (isExpanded) {
            return R.drawable.level_drawable_home_tree_indicator_expand;
        } else {
            return R.drawable.level_drawable_home_tree_indicator_fold;
        }
    }
}
