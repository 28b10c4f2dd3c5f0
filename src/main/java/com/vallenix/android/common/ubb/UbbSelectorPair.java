/*
 * Manages one app-wide text selection over a rich-text view: two handles (up and down positions),
 * the line and circle drawn for each, and a floating popup window with copy, highlight/unhighlight
 * or copy-to-note buttons, or color buttons for an existing highlight. The host view pushes
 * positions, scroll, view origin and panel heights in through setters and the copy methods, then
 * calls render once per paragraph. render draws the handles and, when no handle is being dragged,
 * places the popup through getArrowViewXAndY and one of two panel-specific placement routines.
 * Button clicks edit the shared HighlightAreas by merging, splitting, recoloring or deleting,
 * report it through PopupViewClickListener, and most of them then reset the selection. All of this
 * lives in one lazily created singleton, so selectState, the handle positions and the popup window
 * are shared by every caller.
 */
package com.vallenix.android.common.ubb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.text.ClipboardManager;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallenix.android.common.R;
import com.vallenix.android.common.data.UbbView.HighlightArea;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.dataSource.FbPrefStore;
import com.vallenix.android.common.font.FontPlugin;
import com.vallenix.android.common.singleton.FbSingletonFactory;
import com.vallenix.android.common.theme.ThemePlugin;
import com.vallenix.android.common.ubb.renderer.UbbConst;
import com.vallenix.android.common.util.FbStatistics;

import java.util.ArrayList;
import java.util.List;

/**
 * 上下选择器
 *
 */
public class UbbSelectorPair {

    /** 高亮时的popupView */
    private View popupView;
    /** popupView的copyContainer（复制container） */
    private LinearLayout copyContainer;
    /** popupView的colorContainer（颜色选择container） */
    private LinearLayout colorContainer;

    /**
     * Color ints returned by HighlightColor.getRealColor; each color has a day constant and a
     * night constant, and the current ThemePlugin theme picks between them.
     */
    public final static int HIGH_LIGHT_COLOR_BLUE = 1715788029;
    public final static int HIGH_LIGHT_COLOR_BLUE_NIGHT = 857777898;
    public final static int HIGH_LIGHT_COLOR_GREEN = 1717108138;
    public final static int HIGH_LIGHT_COLOR_GREEN_NIGHT = 859689834;
    public final static int HIGH_LIGHT_COLOR_PINK = 1727962069;
    public final static int HIGH_LIGHT_COLOR_PINK_NIGHT = 871314863;

    /** 高亮颜色枚举 */
    public enum HighlightColor {
        /**
         * The int given to each constant is what a HighlightArea stores and what is written to
         * FbPrefStore as the last-used color, and getRealColor switches on the same numbers, so
         * renumbering changes how stored colors map to paint.
         */
        BLUE(0),
        GREEN(1),
        PINK(2);
        private int value = 0;

        private HighlightColor(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Maps a stored color int to a paint color for the current theme; any value other than 0,
         * 1 or 2 falls back to blue, e.g. getRealColor(5) under the night theme returns
         * HIGH_LIGHT_COLOR_BLUE_NIGHT.
         */
        public static int getRealColor(int value) {
            boolean isDay = ThemePlugin.getInstance().getCurrentTheme() == ThemePlugin.THEME.DAY ? true : false;
            switch (value) {
                case 0:
                    return isDay ? HIGH_LIGHT_COLOR_BLUE : HIGH_LIGHT_COLOR_BLUE_NIGHT;
                case 1:
                    return isDay ? HIGH_LIGHT_COLOR_GREEN : HIGH_LIGHT_COLOR_GREEN_NIGHT;
                case 2:
                    return isDay ? HIGH_LIGHT_COLOR_PINK : HIGH_LIGHT_COLOR_PINK_NIGHT;
                default:
                    return isDay ? HIGH_LIGHT_COLOR_BLUE : HIGH_LIGHT_COLOR_BLUE_NIGHT;
            }
        }
    }

    /** 高亮圈选择状态枚举 */
    public enum SelectState {
        /**
         * UP_SELECTED and DOWN_SELECTED mean a handle is being dragged, and render draws the
         * handles but holds the popup back. HIGH_LIGHT means an existing highlight was tapped: the
         * popup shows the color buttons and no handles are drawn. HIDE turns off both drawing and
         * hit testing.
         */
        UP_SELECTED,    /** 上高亮圈选中 */
        DOWN_SELECTED,  /** 下高亮圈选中 */
        RELEASED,       /** 抬起 */
        HIGH_LIGHT,     /** 高亮 */
        HIDE            /** 不显示高亮圈 */
    }

    /**
     * Read once when the singleton is built, so later changes to the stored screen size or status
     * bar height are not picked up by this instance.
     */
    private final int SCREEN_WIDTH = FbPrefStore.getInstance().getScreenWidth();   /** 屏幕宽度 */
    private final int SCREEN_HEIGHT = FbPrefStore.getInstance().getScreenHeight(); /** 屏幕高度 */
    private final int STATUS_BAR_HEIGHT = FbPrefStore.getInstance().getStatusBarHeight(); /** 状态栏高度 */
    private final int YUANTIKU_BAR_HEIGHT; /** 元题库位置bar栏高度 */
    private final int POPUP_VIEW_X_MARGIN; /** popupView x方向离屏幕两边的距离 */

    private final int TEXT_SIZE; /** 字号 */

    private final int COPY_CONTAINER_BASE_WIDTH; /** copy_container的基础宽度, 加上按钮文字长度乘TEXT_SIZE后为实际宽度 */

    private final int COLOR_CONTAINER_WIDTH; /** color_container的宽度 */

    private final int POPUP_VIEW_Y_OFFSET; /** popupView的向上或向下偏移 */

    private final int POPUP_VIEW_HEIGHT; /** popupView的高度 */

    private final int ARROW_VIEW_HEIGHT; /** arrowView的高度 */

    /**
     * Default-constructed position that reset() copies into both handles to clear them.
     */
    private final UbbPosition INITIAL_UBB_POSITION = new UbbPosition();  /** 初始化UbbPosition */

    private Context context;

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile UbbSelectorPair instance;
    private ClipboardManager clipboardManager;        // 剪切板控制

    private ImageView belowArrowView;                 // 显示在popupView下面的箭头
    private ImageView aboveArrowView;                 // 显示在popupView上面的箭头

    private int arrowViewWidth;

    private LinearLayout.LayoutParams downArrowViewLayoutParams;  // 箭头View的参数
    private LinearLayout.LayoutParams upArrowViewLayoutParams;

    private final float SELECTOR_CIRCLE_RADIUS;     /** 高亮圈圆点半径 */

    private WindowManager windowManager;  // 用来显示popupview的manager，用来控制windowParams
    private WindowManager.LayoutParams popupViewLayoutParams; // 复制popupview的layoutParams

    private TextView popupViewButtonRight; // 最右侧的按钮, 可能是 复制到笔记/高亮/取消高亮

    private UbbPosition upUbbSelectorPosition;              // UbbView指示的上方位置元数据
    private UbbPosition downUbbSelectorPosition;            // UbbView指示的下方位置元数据

    /**
     * Set by the host; stringBuilderArray2String joins the entries with line breaks for the copy
     * and copy-to-note actions.
     */
    private StringBuilder selectedStringBuilders[];         // 指示的上下位置之间选中的文字

    private SelectState selectState;  // 高亮圈选择状态

    private Paint linePaint;  // 高亮圈连接线画笔

    private Paint circlePaint;  // 高亮圈圆点画笔

    private Path path;        // 高亮圈连线路径

    private float lineSpace;  // UbbView的行间距[用来计算popupview的位置]

    /**
     * In the question panel the difference between current and this value is added to the popup's
     * Y, so the popup follows the text when the material panel is resized after the long press.
     */
    private int originMaterialWrapperHeightWhenLastLongPressInQuestionPanel = 0;  // 上次在题型面板长按时材料面板的高度
    private int currentMaterialWrapperHeight = 0;        // 材料面板当前高度

    private boolean isInQuestionPanel = true;                // 是否处于题型面板

    private PopupViewClickListener popupViewClickListener;  // popupview上按钮的回调

    private boolean colorContainerIsVisible;                // 颜色设置页面是否显示

    private boolean isSolution;                             // 是否在solution面板中

    /**
     * Cached by refreshCopyContainerRightButton and read by the right button's click handler to
     * choose between removing and adding a highlight, so it must be refreshed whenever the handles
     * move.
     */
    private boolean isSelectorPairTotallyInHighLightArea;        // 上下选择圈是否在在同一高亮区间

    /**
     * Held by reference from setHighlightAreas; the button handlers change this object in place
     * and then pass it to the listener.
     */
    private HighlightAreas highlightAreas;                  // 高亮元数据
    /**
     * The single area that was tapped; the color buttons recolor it and the delete button removes
     * it.
     */
    private HighlightArea highlightArea;                    // 高亮区间元数据

    private ImageButton btn_blue;     // 蓝色按钮
    private ImageButton btn_green;    // 绿色按钮
    private ImageButton btn_pink;     // 粉色按钮
    private ImageButton btn_delete;   // 删除按钮

    private int blueDrawableResId;
    private int blueDrawableNightResId;
    private int greenDrawableResId;
    private int greenDrawableNightResId;
    private int pinkDrawableResId;
    private int pinkDrawableResNightId;

    /**
     * hidePopupView stops showPopupViewWhenNeeded from showing the popup; hideAll stops the
     * handles from being drawn. reset() clears both.
     */
    private boolean hidePopupView = false;        // 是否隐藏popupView
    private boolean hideAll = false;              // 是否隐藏所有的高亮元素

    public interface PopupViewClickListener {
        public void onColorChanged(HighlightAreas highlightAreas);
        public void onRightClick(String clipboardText, HighlightAreas highlightAreas);
    }

    /**
     * The context passed on the first call is kept for the singleton's whole life; contexts passed
     * later are ignored.
     */
    public static UbbSelectorPair getInstance(Context context) {
        if (instance == null) {
            synchronized (UbbSelectorPair.class) {
                if (instance == null) {
                    instance = new UbbSelectorPair(context);
                }
            }
        }
        return instance;
    }

    /**
     * Loads every dimension once, then builds the popup window parameters: its height is the main
     * popup plus one arrow, LEFT|TOP gravity makes x and y absolute offsets from the top-left
     * corner, and the not-focusable and not-touch-modal flags let touches outside the popup reach
     * the windows behind it.
     */
    private UbbSelectorPair(Context context) {
        this.context = context;
        YUANTIKU_BAR_HEIGHT = (int) context.getResources().getDimension(R.dimen.bar_height);
        POPUP_VIEW_X_MARGIN = (int) context.getResources().getDimension(R.dimen.margin_small);
        TEXT_SIZE = (int) context.getResources().getDimension(R.dimen.text_small);
        COPY_CONTAINER_BASE_WIDTH = (int) context.getResources().getDimension(R.dimen.ubbselector_copy_container_base_width);
        COLOR_CONTAINER_WIDTH = (int) context.getResources().getDimension(R.dimen.ubbselector_color_container_width);
        POPUP_VIEW_Y_OFFSET = (int)context.getResources().getDimension(R.dimen.ubbselector_popup_view_y_offset);
        POPUP_VIEW_HEIGHT = (int)context.getResources().getDimension(R.dimen.ubbselector_popup_main_view_height);
        ARROW_VIEW_HEIGHT = (int)context.getResources().getDimension(R.dimen.ubbselector_popup_arrow_view_height);
        // The dimension is cast to int before being stored in a float, so any fractional pixels
        // are dropped.
        SELECTOR_CIRCLE_RADIUS = (int)context.getResources().getDimension(R.dimen.ubbselector_circle_radius);

        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        popupViewLayoutParams = new WindowManager.LayoutParams();
        popupViewLayoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        popupViewLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        popupViewLayoutParams.height = POPUP_VIEW_HEIGHT + ARROW_VIEW_HEIGHT;
        popupViewLayoutParams.format = PixelFormat.TRANSPARENT;
        popupViewLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        popupViewLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        // initPopupView also calls refreshCopyContainerRightButton; at that point isSolution is
        // false and highlightAreas is null, so the right button starts out labelled "高亮".
        initPopupView();
        initDrawableResId();

        upUbbSelectorPosition = new UbbPosition();
        downUbbSelectorPosition = new UbbPosition();
        // Starting in HIDE means render draws nothing and touches are not hit-tested until the
        // host changes the state.
        selectState = SelectState.HIDE;
        isSolution = false;

        path = new Path();
        linePaint = new Paint();
        linePaint.setColor(context.getResources().getColor(R.color.paint_ubbselector));
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth((int)context.getResources().getDimension(R.dimen.ubbselector_paint_stroke_width));

        circlePaint = new Paint();
        circlePaint.setColor(context.getResources().getColor(R.color.paint_ubbselector));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 创建popupView, 并设置点击事件的监听
     */
    public void initPopupView() {
        // Inflated with no parent, so the view is attached only by windowManager.addView; a
        // non-null getParent() therefore means the popup is on screen.
        popupView = LayoutInflater.from(context).inflate(R.layout.view_ubbselector_popup, null); //创建popupview

        //获取复制时的LinearLayout
        copyContainer = (LinearLayout) popupView.findViewById(R.id.copy_container);
        //获取改变颜色时的LinearLayout
        colorContainer = (LinearLayout) popupView.findViewById(R.id.color_container);
        //颜色按钮初始不显示
        colorContainer.setVisibility(View.GONE);

        //复制到剪贴板, 点击事件的监听
        TextView buttonCopyToClipboard = (TextView) popupView.findViewById(R.id.btn_copy_to_clipboard);
        buttonCopyToClipboard.setText("复制");
        buttonCopyToClipboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("复制");
                Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                // Joins the selected segments into one string for the clipboard; reset()
                // afterwards removes the popup and returns both handles to their initial position.
                clipboardManager.setText(stringBuilderArray2String(selectedStringBuilders)); // 把选中文字转化为String并复制到剪贴板
                reset();
            }
        });

        //最右侧的按钮的点击事件监听
        popupViewButtonRight = (TextView) popupView.findViewById(R.id.btn_right);
        popupViewButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the solution panel the button hands the selected text to the listener as a
                // note; elsewhere it adds or removes highlighting depending on the flag cached by
                // refreshCopyContainerRightButton.
                if (isSolution) {
                    log("复制到笔记");
                    popupViewClickListener.onRightClick(stringBuilderArray2String(selectedStringBuilders), null);
                    reset();
                } else {
                    if (isSelectorPairTotallyInHighLightArea) {
                        log("取消高亮");
                        dealRightClickWhenSelectorPairTotallyInHighLightArea();
                    } else {
                        log("高亮");
                        dealRightClickWhenSelectorPairNotTotallyInHighLightArea();
                    }
                    // The listener gets the highlight set after the edit, with null text; in
                    // solution mode it got the text and null areas instead.
                    popupViewClickListener.onRightClick(null, highlightAreas);
                    reset();
                }
            }
        });
        // 刷新最右侧显示信息
        refreshCopyContainerRightButton();

        //颜色按钮的点击事件监听
        btn_pink = (ImageButton) popupView.findViewById(R.id.btn_color_pink);
        btn_green = (ImageButton) popupView.findViewById(R.id.btn_color_green);
        btn_blue = (ImageButton) popupView.findViewById(R.id.btn_color_blue);
        btn_delete = (ImageButton) popupView.findViewById(R.id.btn_color_delete);

        // Each color button hides the selection and the popup, recolors the tapped area, and saves
        // the color as the default for the next new highlight. Unlike the right button these
        // handlers do not call reset(), so the handle positions are kept.
        btn_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("蓝色");
                selectState = SelectState.HIDE;
                hidePopupViewIfIsShowing();
                highlightArea.setColor(HighlightColor.BLUE.value());
                getFbPreStore().setLastTimeHighlightColorEnumIntValue(HighlightColor.BLUE.value());
                popupViewClickListener.onColorChanged(highlightAreas);

            }
        });
        btn_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("绿色");
                selectState = SelectState.HIDE;

                hidePopupViewIfIsShowing();
                highlightArea.setColor(HighlightColor.GREEN.value());
                getFbPreStore().setLastTimeHighlightColorEnumIntValue(HighlightColor.GREEN.value());
                popupViewClickListener.onColorChanged(highlightAreas);

            }
        });
        btn_pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("粉色");
                selectState = SelectState.HIDE;
                hidePopupViewIfIsShowing();
                highlightArea.setColor(HighlightColor.PINK.value());
                getFbPreStore().setLastTimeHighlightColorEnumIntValue(HighlightColor.PINK.value());
                popupViewClickListener.onColorChanged(highlightAreas);
            }
        });
        // Removes the tapped area entirely rather than recoloring it, then reports the shrunken
        // set.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                log("删除颜色");
                selectState = SelectState.HIDE;
                hidePopupViewIfIsShowing();
                highlightAreas.delete(highlightArea);
                popupViewClickListener.onColorChanged(highlightAreas);
            }
        });
        //箭头
        aboveArrowView = (ImageView) popupView.findViewById(R.id.img_ubbselector_popup_arrow_above);
        upArrowViewLayoutParams = (LinearLayout.LayoutParams) aboveArrowView.getLayoutParams();
        belowArrowView = (ImageView) popupView.findViewById(R.id.image_ubbselector_arrow_down);
        downArrowViewLayoutParams = (LinearLayout.LayoutParams) belowArrowView.getLayoutParams();
        // The arrow's intrinsic drawable width is used to center the arrow on its target x and to
        // keep it inside the indents.
        arrowViewWidth = belowArrowView.getDrawable().getIntrinsicWidth();
    }

    /**
     * Day and night drawables for the three color buttons, chosen by applyThemeToColorContainer
     * each time the color container is shown.
     */
    private void initDrawableResId() {
        blueDrawableResId = R.drawable.btn_highlightarea_color_blue;
        blueDrawableNightResId = R.drawable.btn_highlightarea_color_blue_night;
        greenDrawableResId = R.drawable.btn_highlightarea_color_green;
        greenDrawableNightResId = R.drawable.btn_highlightarea_color_green_night;
        pinkDrawableResId = R.drawable.btn_highlightarea_color_pink;
        pinkDrawableResNightId = R.drawable.btn_highlightarea_color_pink_night;
    }

    private FbPrefStore getFbPreStore() {
        return FbPrefStore.getInstance();
    }

    /**
     * 处理最右侧按钮Text显示为"取消高亮"时点击事件
     */
    private void dealRightClickWhenSelectorPairTotallyInHighLightArea() {
        // Takes the first area that contains both handles and replaces it with whatever
        // highlightAreaToDealWith.minus(this) returns for the current selection; if no area
        // contains both handles the set is left unchanged.
        HighlightArea highlightAreaToDealWith = null;
        for (HighlightArea highlightArea : highlightAreas.getHighlightAreaList()) {
            if (isSelectorPairTotallyInHighLightArea(highlightArea)) {
                highlightAreaToDealWith = highlightArea;
                break;
            }
        }
        if (highlightAreaToDealWith != null) {
            highlightAreas.delete(highlightAreaToDealWith);
            highlightAreas.add(highlightAreaToDealWith.minus(this));
        }
    }

    /**
     * 处理最右侧按钮Text显示为"高亮"时点击事件
     */
    private void dealRightClickWhenSelectorPairNotTotallyInHighLightArea() {
        // The new area gets copies of the handle positions, so moving the handles later does not
        // alter it, and starts with the last-used color.
        HighlightArea originHighlightArea = new HighlightArea(upUbbSelectorPosition.getCopy(), downUbbSelectorPosition.getCopy(),
                getFbPreStore().getLastTimeHighlightColorEnumIntValue()); // 暂存UbbViewSelector指定区间。
        List<HighlightArea> removeList = new ArrayList<HighlightArea>();
        // Three cases merge with the selection: an area lying wholly inside it is just removed; an
        // area containing the selection's start moves the start back to that area's start; an area
        // containing the end moves the end forward. E.g. an existing highlight spanning blocks 2–5
        // and a selection spanning 4–8 yield one new area spanning 2–8.
        for (HighlightArea highlightArea : highlightAreas.getHighlightAreaList()) {
            if (isHighLightAreaTotallyInSelectorPair(highlightArea)) {
                removeList.add(highlightArea);
            } else if (highlightArea.contain(originHighlightArea.getUpUbbPosition())) {
                originHighlightArea.setUpUbbPosition(highlightArea.getUpUbbPosition().getCopy());      // 将originHighlightArea上位置修正为整体更大的区间
                removeList.add(highlightArea);
            } else if (highlightArea.contain(originHighlightArea.getDownUbbPosition())) {
                originHighlightArea.setDownUbbPosition(highlightArea.getDownUbbPosition().getCopy());  // 将originHighlightArea下位置修正为整体更大的区间
                removeList.add(highlightArea);
            }
        }  // 组装要删除的removeList和修正后的originHighLightArea

        // 获取颜色作为originHighLightArea的颜色
        int highlightColor;
        // The merged area takes the color of the longest removed area, with ties going to the one
        // whose start block index is smaller; if nothing was merged it keeps the last-used color.
        // E.g. removed areas of length 10 (pink) and 30 (green) give green.
        if (removeList.size() == 0)
            highlightColor = getFbPreStore().getLastTimeHighlightColorEnumIntValue();
        else
            highlightColor = removeList.get(0).getHighlightColorIntValue();
        int highlightAreaMaxLength = 0;//最长的一段高亮颜色作为整个高亮的颜色
        int blockIndexOfMaxLengthHighlightAreaUpPosition = 0;//若长度相同，则以高亮片段BlockIndex较小者为准
        for (int i = 0; i < removeList.size(); i++) {
            HighlightArea tempHighlightArea = removeList.get(i);
            if (tempHighlightArea.getLength() > highlightAreaMaxLength || (tempHighlightArea.getLength() == highlightAreaMaxLength &&
                    tempHighlightArea.getUpUbbPosition().getBlockIndex() < blockIndexOfMaxLengthHighlightAreaUpPosition)) {
                highlightColor = tempHighlightArea.getHighlightColorIntValue();
                highlightAreaMaxLength = tempHighlightArea.getLength();
                blockIndexOfMaxLengthHighlightAreaUpPosition = tempHighlightArea.getUpUbbPosition().getBlockIndex();
            }
        }

        // Deleting before adding keeps the merged area out of the removal list's effect.
        highlightAreas.delete(removeList);
        originHighlightArea.setColor(highlightColor);
        highlightAreas.add(originHighlightArea);
    }

    /**
     * 刷新Text的信息为"复制到笔记"/"取消高亮"/"高亮"
     */
    public void refreshCopyContainerRightButton() {
        // Also refreshes isSelectorPairTotallyInHighLightArea, which the right button's click
        // handler reads, so this should run after the handles change and before the popup is used.
        if (isSolution)
            popupViewButtonRight.setText("复制到笔记");
        else {
            isSelectorPairTotallyInHighLightArea = isSelectorPairTotallyInOneHighLightArea();
            popupViewButtonRight.setText(isSelectorPairTotallyInHighLightArea ? "取消高亮" : "高亮");
        }
    }

    /**
     * 上下选择圈是否在在同一高亮区间
     */
    private boolean isSelectorPairTotallyInOneHighLightArea() {
        // A null highlight set counts as "not inside", so the button reads "高亮".
        boolean result = false;
        if (highlightAreas != null) {
            for (HighlightArea highlightArea : highlightAreas.getHighlightAreaList()) {
                if (isSelectorPairTotallyInHighLightArea(highlightArea)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * 上下选择圈是否都在该高亮区间内
     */
    private boolean isSelectorPairTotallyInHighLightArea(HighlightArea highlightArea) {
        // Inclusive containment: the area must start at or before the up handle and end at or
        // after the down handle, so a selection that matches an area's bounds exactly counts as
        // inside it.
        return !highlightArea.getUpUbbPosition().isAfter(upUbbSelectorPosition)
                && !downUbbSelectorPosition.isAfter(highlightArea.getDownUbbPosition());
    }

    /**
     * The reverse test: the area lies inside the selection, with equal endpoints again counting as
     * inside.
     */
    private boolean isHighLightAreaTotallyInSelectorPair(HighlightArea highlightArea) {
        return !upUbbSelectorPosition.isAfter(highlightArea.getUpUbbPosition())
                && !highlightArea.getDownUbbPosition().isAfter(downUbbSelectorPosition);
    }

    /**
     * Exactly one container is visible at a time; colorContainerIsVisible later decides the popup
     * width and whether the color buttons are re-themed.
     */
    private void setCopyContainerVisible() {
        copyContainer.setVisibility(View.VISIBLE);
        colorContainer.setVisibility(View.GONE);
        colorContainerIsVisible = false;
    }

    private void setColorContainerVisible() {
        copyContainer.setVisibility(View.GONE);
        colorContainer.setVisibility(View.VISIBLE);
        colorContainerIsVisible = true;
    }

    /**
     * 根据选择的起始和结尾位置的stringbuilder的数组，转化相应的选择字符串。
     */
    private String stringBuilderArray2String(StringBuilder[] selectedStringBuilders) {
        // Each non-empty segment except the last is followed by "\n"; if the last segment is
        // empty, the trailing "\n" is dropped. ["ab","","cd"] gives "ab\ncd", and ["ab","cd",""]
        // gives "ab\ncd\n" trimmed to "ab\ncd". The array needs at least one element, because the
        // last index is read after the loop.
        StringBuilder sb = new StringBuilder();
        int i;
        for (i = 0; i < selectedStringBuilders.length - 1; i++) {
            if (selectedStringBuilders[i].length() != 0) {
                sb.append(selectedStringBuilders[i] + "\n");  // 中间段落需要额外加一个"\n"
            }
        }
        if (selectedStringBuilders[i].length() != 0) {
            sb.append(selectedStringBuilders[i]);
        } else if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Shown when the popup sits below the selection, so the arrow on its top edge points up at the
     * text.
     */
    private void setAboveArrowViewVisible() {
        aboveArrowView.setVisibility(View.VISIBLE);
        belowArrowView.setVisibility(View.GONE);
    }

    /**
     * Shown when the popup sits above the selection, so the arrow on its bottom edge points down
     * at the text.
     */
    private void setBelowArrowViewVisible() {
        belowArrowView.setVisibility(View.VISIBLE);
        aboveArrowView.setVisibility(View.GONE);
    }

    /**
     * Returns the live handle object, so changes made by the caller move the handle itself.
     */
    public UbbPosition getUpUbbSelectorPosition() {
        return upUbbSelectorPosition;
    }

    public UbbPosition getDownUbbSelectorPosition() {
        return downUbbSelectorPosition;
    }

    public boolean isHideAll() {
        return hideAll;
    }

    /**
     * Puts both handles on the same position, making an empty selection from which either handle
     * can be dragged.
     */
    public void copyUbbSelectorPositionUpAndDownAtSameTime(UbbPosition ubbPosition) {
        upUbbSelectorPosition.copy(ubbPosition);
        downUbbSelectorPosition.copy(ubbPosition);
    }

    /**
     * The up handle moves only while it stays strictly before the down handle. Otherwise the
     * fallback position is used if the down handle is horizontally after it, and if not the handle
     * stays put, so the two handles never cross.
     */
    public void copyUbbSelectorPositionUp(UbbPosition ubbPosition, UbbPosition ubbPositionInSpecialLine) {
        if (downUbbSelectorPosition.isAfter(ubbPosition)) {
            upUbbSelectorPosition.copy(ubbPosition);
        } else if (ubbPositionInSpecialLine != null) {
            if (downUbbSelectorPosition.isHorizonalAfter(ubbPositionInSpecialLine)) {
                upUbbSelectorPosition.copy(ubbPositionInSpecialLine);
            }
        }
    }

    /**
     * Mirror of copyUbbSelectorPositionUp: the down handle moves only while it stays after the up
     * handle, with the same horizontal fallback.
     */
    public void copyUbbSelectorPositionDown(UbbPosition ubbPosition, UbbPosition ubbPositionInSpecialLine) {
        if (ubbPosition.isAfter(upUbbSelectorPosition)) {
            downUbbSelectorPosition.copy(ubbPosition);
        } else if (ubbPositionInSpecialLine != null) {
            if (ubbPositionInSpecialLine.isHorizonalAfter(upUbbSelectorPosition)) {
                downUbbSelectorPosition.copy(ubbPositionInSpecialLine);
            }
        }
    }

    public void setHighlightAreas(HighlightAreas highlightAreas) {
        this.highlightAreas = highlightAreas;
    }

    public HighlightArea getHighlightArea() {
        return highlightArea;
    }

    /**
     * Also snaps both handles onto the tapped area's bounds, so later containment checks and popup
     * placement use that area's range; the argument must not be null.
     */
    public void setHighlightArea(HighlightArea highlightArea) {
        this.highlightArea = highlightArea;
        upUbbSelectorPosition.copy(highlightArea.getUpUbbPosition());
        downUbbSelectorPosition.copy(highlightArea.getDownUbbPosition());
    }

    public SelectState getSelectState() {
        return selectState;
    }

    /**
     * HIGH_LIGHT shows the color container and every other state shows the copy container. The
     * button handlers assign selectState directly and skip this switch.
     */
    public void setSelectState(SelectState selectState) {
        this.selectState = selectState;
        if (selectState == SelectState.HIGH_LIGHT)
            setColorContainerVisible();
        else
            setCopyContainerVisible();
    }

    public StringBuilder[] getSelectedStringBuilders() {
        return selectedStringBuilders;
    }

    public void setSelectedStringBuilders(StringBuilder[] selectedStringBuilders) {
        this.selectedStringBuilders = selectedStringBuilders;
    }

    public boolean getIsSolution() {
        return isSolution;
    }

    public void setIsSolution(boolean isSolution) {
        this.isSolution = isSolution;
    }

    /**
     * These setters apply the same scroll and view origin to both handles, which keeps the
     * handles' screen coordinates in step with each other.
     */
    public void setScrollY(float scrollY) {
        upUbbSelectorPosition.setfScrollY(scrollY);
        downUbbSelectorPosition.setfScrollY(scrollY);
    }

    public void setUbbViewX(float ubbViewX) {
        upUbbSelectorPosition.setfUbbViewX(ubbViewX);
        downUbbSelectorPosition.setfUbbViewX(ubbViewX);
    }

    public void setUbbViewY(float ubbViewY) {
        upUbbSelectorPosition.setfUbbViewY(ubbViewY);
        downUbbSelectorPosition.setfUbbViewY(ubbViewY);
    }

    /**
     * Sets both the baseline and the current height, so the material-panel offset used when
     * placing the popup starts at zero.
     */
    public void setOriginMaterialWrapperHeight(int height) {
        originMaterialWrapperHeightWhenLastLongPressInQuestionPanel = height;
        currentMaterialWrapperHeight = height;
    }

    /**
     * Changes only the current height; its difference from the baseline shifts the popup in the
     * question panel.
     */
    public void setCurrentMaterialWrapperHeight(int currentMaterialWrapperHeight) {
        this.currentMaterialWrapperHeight = currentMaterialWrapperHeight;
    }

    public void setIsInQuestionPanel(boolean isInQuestionPanel) {
        this.isInQuestionPanel = isInQuestionPanel;
    }

    /**
     * Hiding removes the popup at once; un-hiding does not show it until the next render call
     * reaches showPopupViewWhenNeeded.
     */
    public void setHidePopupView(boolean hidePopupView) {
        this.hidePopupView = hidePopupView;
        if (hidePopupView)
            hidePopupViewIfIsShowing();
    }

    public void setHideAll(boolean hideAll) {
        this.hideAll = hideAll;
    }

    public void setPopupViewClickListener(PopupViewClickListener popupViewClickListener) {
        this.popupViewClickListener = popupViewClickListener;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    /**
     * 点击是否在高亮圈范围内, 如果在高亮圈范围内,还可得到高亮圈选择状态.
     */
    public boolean isInSelectorViewAreaAndSetSelectState(UbbPosition ubbPosition) {
        // Skipped in HIDE and HIGH_LIGHT and for taps in blank area. Distance is measured to the
        // top of the up handle's line and to the middle of the down handle's line, with a radius
        // of √3 × line height. If both handles are in range, the smaller distance relative to its
        // radius wins: with line height 40 the radius is about 69.3, and a tap 30 from up and 50
        // from down gives 0.43 against 0.72, so UP_SELECTED. setSelectState also switches the
        // popup to the copy container.
        boolean result = false;
        if (selectState != SelectState.HIDE && selectState != SelectState.HIGH_LIGHT && !ubbPosition.isInBlankArea()) {
            float distanceFromTheCenterOfUpSelector = distanceFromAPoint(ubbPosition, upUbbSelectorPosition.getXInUbbView(), upUbbSelectorPosition.getfLineOffset());
            float distanceFromTheCenterOfDownSelector = distanceFromAPoint(ubbPosition, downUbbSelectorPosition.getXInUbbView(),
                    downUbbSelectorPosition.getfLineOffset() + downUbbSelectorPosition.getfLineHeight() / 2);
            float up_threshold = (float) Math.sqrt(3) * upUbbSelectorPosition.getfLineHeight();
            float down_threshold = (float) Math.sqrt(3) * downUbbSelectorPosition.getfLineHeight();
            if (distanceFromTheCenterOfUpSelector < up_threshold && distanceFromTheCenterOfDownSelector < down_threshold) {
                setSelectState(distanceFromTheCenterOfUpSelector / up_threshold
                        < distanceFromTheCenterOfDownSelector / down_threshold ? SelectState.UP_SELECTED : SelectState.DOWN_SELECTED);
                result = true;
            } else if (distanceFromTheCenterOfUpSelector < up_threshold) {
                setSelectState(SelectState.UP_SELECTED);
                result = true;
            } else if (distanceFromTheCenterOfDownSelector < down_threshold) {
                setSelectState(SelectState.DOWN_SELECTED);
                result = true;
            }
        }
        return result;
    }

    /**
     * 某个位置到指定点的距离
     */
    private float distanceFromAPoint(UbbPosition ubbPosition, float x, float y) {
        // The tap's y is its line offset rather than the raw touch point, so the vertical distance
        // is measured from line to line.
        float ubbX = ubbPosition.getXInUbbView();
        float ubbY = ubbPosition.getfLineOffset();
        return (float) Math.sqrt((ubbX - x) * (ubbX - x) + (ubbY - y) * (ubbY - y));
    }

    /**
     * 画高亮圈, 并根据情况显示出复制按钮.
     */
    public void render(Canvas canvas, int paragraphIndex, boolean showSelect) {
        // Called once per paragraph; each handle is drawn only in the call whose paragraph index
        // matches its own. The popup is refreshed in every state except HIDE and the two dragging
        // states, and showPopupViewWhenNeeded updates an attached popup in place, so repeated
        // calls do not stack windows.
        if (selectState != SelectState.HIDE && showSelect) {
            if (selectState == SelectState.HIGH_LIGHT) {
                showPopupViewWhenNeeded();
            } else {
                if (upUbbSelectorPosition.getfParagraphIndex() == paragraphIndex) {
                    drawUpSelector(canvas, upUbbSelectorPosition.getXInUbbView(), upUbbSelectorPosition.getfLineOffset());
                }
                if (downUbbSelectorPosition.getfParagraphIndex() == paragraphIndex) {
                    drawDownSelector(canvas, downUbbSelectorPosition.getXInUbbView(), downUbbSelectorPosition.getfLineOffset());
                }
                if (selectState != SelectState.UP_SELECTED && selectState != SelectState.DOWN_SELECTED) {
                    showPopupViewWhenNeeded();
                }
            }
        }
    }

    /**
     * The up handle is a circle at the top of the line, with a stroke running from the circle's
     * bottom edge to the bottom of the line.
     */
    private void drawUpSelector(Canvas canvas, float x, float y) {
        if (!hideAll) {
            canvas.drawCircle(x, y, SELECTOR_CIRCLE_RADIUS, circlePaint);
            path.reset();
            path.moveTo(x, y + SELECTOR_CIRCLE_RADIUS);
            path.lineTo(x, y + upUbbSelectorPosition.getfLineHeight());
            canvas.drawPath(path, linePaint);
        }
    }

    /**
     * The down handle is a stroke from the top of the line to just above the circle, with the
     * circle centred on the line's bottom edge.
     */
    private void drawDownSelector(Canvas canvas, float x, float y) {
        if (!hideAll) {
            path.reset();
            path.moveTo(x, y);
            path.lineTo(x, y + downUbbSelectorPosition.getfLineHeight() - SELECTOR_CIRCLE_RADIUS);
            canvas.drawPath(path, linePaint);
            canvas.drawCircle(x, y + downUbbSelectorPosition.getfLineHeight(), SELECTOR_CIRCLE_RADIUS, circlePaint);
        }
    }

    /**
     * 显示出复制所在popup按钮.
     */
    public void showPopupViewWhenNeeded() {
        // The arrow's Y must fall in the visible part of the current panel: in the question panel,
        // below the material panel and bar and above the screen bottom minus one line and the
        // popup height; in the material panel, between the bar and the bottom of the material
        // panel. Otherwise the popup is removed.
        if (!hidePopupView) {
            Pair<Float, Float> pair = getArrowViewXAndY();
            if (pair == null)
                return;

            if (isInQuestionPanel) {
                if (pair.second < currentMaterialWrapperHeight + YUANTIKU_BAR_HEIGHT ||
                        pair.second > (SCREEN_HEIGHT - downUbbSelectorPosition.getfLineHeight() - POPUP_VIEW_HEIGHT)) {
                    hidePopupViewIfIsShowing();
                    return;
                }
            } else {
                if (pair.second < 0 + YUANTIKU_BAR_HEIGHT ||
                        pair.second > (currentMaterialWrapperHeight + YUANTIKU_BAR_HEIGHT)) {
                    hidePopupViewIfIsShowing();
                    return;
                }
            }

            if (colorContainerIsVisible)
                applyThemeToColorContainer();

            // The copy container width is estimated from the button label: e.g. "取消高亮" has 4
            // characters, so with TEXT_SIZE 14 the width is the base plus 56. The color container
            // has a fixed width.
            int containerWidth = colorContainerIsVisible ? COLOR_CONTAINER_WIDTH : (COPY_CONTAINER_BASE_WIDTH + popupViewButtonRight.getText().length() * TEXT_SIZE);
            // The arrow x is then clamped between the left and right indents, so the arrow never
            // points past the edge of the text area.
            int arrowViewX = (int) (pair.first.floatValue());
            // 避开ubb左右边缘
            if (arrowViewX < arrowViewWidth / 2 + UbbConst.DEFAULT_INDENT_BEFORE)
                arrowViewX = arrowViewWidth / 2 + UbbConst.DEFAULT_INDENT_BEFORE;
            else if (arrowViewX > SCREEN_WIDTH - UbbConst.DEFAULT_INDENT_AFTER - arrowViewWidth / 2)
                arrowViewX = SCREEN_WIDTH - UbbConst.DEFAULT_INDENT_AFTER - arrowViewWidth / 2;

            // Centres the popup on the arrow, then keeps it inside the side margins. With screen
            // 1080, margin 16, width 300, arrow width 20 and arrowViewX 1000: x = 10 + 1000 − 150
            // = 860; 860 + 300 ≥ 1064, so x becomes 1080 − 16 − 300 = 764.
            popupViewLayoutParams.x = arrowViewWidth / 2 + arrowViewX - containerWidth / 2;

            if (popupViewLayoutParams.x < POPUP_VIEW_X_MARGIN)
                popupViewLayoutParams.x = POPUP_VIEW_X_MARGIN;
            else if (popupViewLayoutParams.x + containerWidth >= SCREEN_WIDTH - POPUP_VIEW_X_MARGIN) {
                popupViewLayoutParams.x = SCREEN_WIDTH - POPUP_VIEW_X_MARGIN - containerWidth;
            }

            // The arrow's left margin is its offset inside the popup, so the arrow still points at
            // arrowViewX after the popup is shifted. Both arrows get the margin because whichever
            // one is visible must line up.
            upArrowViewLayoutParams.setMargins(arrowViewX - popupViewLayoutParams.x, 0, 0, 0);
            aboveArrowView.setLayoutParams(upArrowViewLayoutParams);

            downArrowViewLayoutParams.setMargins(arrowViewX - popupViewLayoutParams.x, 0, 0, 0);
            belowArrowView.setLayoutParams(downArrowViewLayoutParams);

            popupViewLayoutParams.y = (int) (pair.second.floatValue());

            // Adds the window the first time and updates it afterwards; a view can only be added
            // to the window manager while it has no parent.
            if (popupView.getParent() != null) {
                windowManager.updateViewLayout(popupView, popupViewLayoutParams);
            } else {
                windowManager.addView(popupView, popupViewLayoutParams);
            }
        }
    }

    private void applyThemeToColorContainer() {
        if (ThemePlugin.getInstance().getCurrentTheme() == ThemePlugin.THEME.DAY) {
            btn_blue.setImageResource(blueDrawableResId);
            btn_green.setImageResource(greenDrawableResId);
            btn_pink.setImageResource(pinkDrawableResId);
        } else {
            btn_blue.setImageResource(blueDrawableNightResId);
            btn_green.setImageResource(greenDrawableNightResId);
            btn_pink.setImageResource(pinkDrawableResNightId);
        }
    }

    /**
     * Candidate x values: the middle of the rest of the up handle's line, the middle of the start
     * of the down handle's line, the midpoint between the handles, and the screen centre. Up Y
     * puts the popup and arrow above the up handle's line; down Y puts them below the down
     * handle's line. null means the selection lies outside the visible area, and the caller then
     * does nothing.
     */
    private Pair<Float, Float> getArrowViewXAndY() {
        Pair<Float, Float> pair = null;
        float suggestUpX = (upUbbSelectorPosition.getX() + upUbbSelectorPosition.getfLineWidth()) / 2 + UbbConst.DEFAULT_INDENT_BEFORE - arrowViewWidth / 2;
        float suggestDownX = (downUbbSelectorPosition.getX() + UbbConst.DEFAULT_INDENT_BEFORE) / 2 + UbbConst.DEFAULT_INDENT_BEFORE - arrowViewWidth / 2;
        float suggestSelectorPairCenterX = (upUbbSelectorPosition.getX() + downUbbSelectorPosition.getX()) / 2 + UbbConst.DEFAULT_INDENT_BEFORE - arrowViewWidth / 2;
        float suggestScreenCenterX = (SCREEN_WIDTH / 2);
        float suggestUpY = upUbbSelectorPosition.getY() - STATUS_BAR_HEIGHT + lineSpace - ARROW_VIEW_HEIGHT - POPUP_VIEW_HEIGHT - POPUP_VIEW_Y_OFFSET;
        float suggestDownY = downUbbSelectorPosition.getY() - STATUS_BAR_HEIGHT + lineSpace + downUbbSelectorPosition.getfLineHeight() + POPUP_VIEW_Y_OFFSET;
        // In the question panel both candidates are shifted by the material-panel resize, and a
        // popup is placed only if the area below the selection is not above the material panel and
        // the area above it is not below the bottom of the screen.
        if (isInQuestionPanel) { // 处于题目面板的情况
            // 选择区域不在屏幕可显示范围内时，无弹层
            if (!(suggestDownY + currentMaterialWrapperHeight - originMaterialWrapperHeightWhenLastLongPressInQuestionPanel < currentMaterialWrapperHeight + YUANTIKU_BAR_HEIGHT)
                    && !(suggestUpY > SCREEN_HEIGHT - downUbbSelectorPosition.getfLineHeight() - POPUP_VIEW_HEIGHT - ARROW_VIEW_HEIGHT)) {
                pair = getArrowViewXAndYWhenUbbViewInQuestionPanel(
                        suggestUpX, suggestDownX, suggestSelectorPairCenterX, suggestScreenCenterX, suggestUpY, suggestDownY);
            }
        } else if (!(suggestDownY < YUANTIKU_BAR_HEIGHT + ARROW_VIEW_HEIGHT) && !(suggestUpY > currentMaterialWrapperHeight + YUANTIKU_BAR_HEIGHT - POPUP_VIEW_HEIGHT - ARROW_VIEW_HEIGHT - POPUP_VIEW_Y_OFFSET)) { // 处于材料面板的情况
            pair = getArrowViewXAndYWhenUbbViewInMaterialPanel(
                    suggestUpX, suggestDownX, suggestSelectorPairCenterX, suggestScreenCenterX, suggestUpY, suggestDownY);
        }
        return pair;
    }

    /**
     * Handles on the same Y mean a one-line selection, and then the arrow is centred between the
     * two handles instead of on a line.
     */
    private boolean selectAreaLessThanOneLine() {
        return upUbbSelectorPosition.getY() == downUbbSelectorPosition.getY();
    }

    /**
     * 选择在题型面板时，箭头位置出现的逻辑
     */
    private Pair<Float, Float> getArrowViewXAndYWhenUbbViewInQuestionPanel(
            float suggestUpX, float suggestDownX, float suggestSelectorPairCenterX, float suggestScreenCenterX, float suggestUpY, float suggestDownY) {
        Pair<Float, Float> pair;
        // Positive when the material panel has grown since the long press: an original height of
        // 300 and a current height of 500 move every candidate Y down by 200.
        float materialWrapperOffset = currentMaterialWrapperHeight - originMaterialWrapperHeightWhenLastLongPressInQuestionPanel;
        // Prefers the popup above the selection, then below it if it fits on screen; otherwise it
        // goes halfway between the material panel bottom and the screen bottom. E.g. bar 100,
        // material 400 and screen 1900 give y = 1200.
        if (suggestUpY + materialWrapperOffset - YUANTIKU_BAR_HEIGHT > currentMaterialWrapperHeight) {    // 上箭头能否居中并显示在屏幕
            setBelowArrowViewVisible();
            pair = new Pair<Float, Float>(selectAreaLessThanOneLine() ? suggestSelectorPairCenterX : suggestUpX, suggestUpY + materialWrapperOffset);
        } else if (suggestDownY + materialWrapperOffset + downUbbSelectorPosition.getfLineHeight() + POPUP_VIEW_HEIGHT < SCREEN_HEIGHT &&
                suggestDownY + materialWrapperOffset - YUANTIKU_BAR_HEIGHT > currentMaterialWrapperHeight) { // 下箭头能否居中并显示在屏幕
            setAboveArrowViewVisible();
            pair = new Pair<Float, Float>(selectAreaLessThanOneLine() ? suggestSelectorPairCenterX : suggestDownX, suggestDownY + materialWrapperOffset);
        } else {                   // 箭头无法完整显示，只能显示在ubbView中点并在中点下方显示
            setBelowArrowViewVisible();
            pair = new Pair<Float, Float>(selectAreaLessThanOneLine() ? suggestSelectorPairCenterX : suggestScreenCenterX, (YUANTIKU_BAR_HEIGHT + currentMaterialWrapperHeight + SCREEN_HEIGHT) / 2.0F);
        }
        return pair;
    }

    /**
     * 选择在材料面板时，箭头位置出现的逻辑。
     */
    private Pair<Float, Float> getArrowViewXAndYWhenUbbViewInMaterialPanel(
            float suggestUpX, float suggestDownX, float suggestSelectorPairCenterX, float suggestScreenCenterX, float suggestUpY, float suggestDownY) {
        Pair<Float, Float> pair;
        // Same order as in the question panel, but limited to the material panel: above if clear
        // of the bar, below if it fits inside the panel, otherwise in the middle of the panel.
        // currentMaterialWrapperHeight / 2 is integer division, so a height of 601 gives 100 + 300
        // with a bar of 100.
        if (suggestUpY - YUANTIKU_BAR_HEIGHT > 0) {
            setBelowArrowViewVisible();
            pair = new Pair<Float, Float>(selectAreaLessThanOneLine() ? suggestSelectorPairCenterX : suggestUpX, suggestUpY);
        } else if (suggestDownY + downUbbSelectorPosition.getfLineHeight() - YUANTIKU_BAR_HEIGHT + POPUP_VIEW_HEIGHT + ARROW_VIEW_HEIGHT / 2 < currentMaterialWrapperHeight) {
            setAboveArrowViewVisible();
            pair = new Pair<Float, Float>(selectAreaLessThanOneLine() ? suggestSelectorPairCenterX : suggestDownX, suggestDownY);
        } else {
            setBelowArrowViewVisible();
            pair = new Pair<Float, Float>(selectAreaLessThanOneLine() ? suggestSelectorPairCenterX : suggestScreenCenterX, (float) YUANTIKU_BAR_HEIGHT + currentMaterialWrapperHeight / 2);
        }
        return pair;
    }

    /**
     * A non-null parent means the popup is attached; calling this when it is not shown does
     * nothing.
     */
    public void hidePopupViewIfIsShowing() {
        if (popupView.getParent() != null) {
            windowManager.removeView(popupView);
        }
    }

    /**
     * 重置选择器状态并隐藏popupView
     */
    public void reset() {
        // Clears positions, state, panel heights and the hide flags, and reapplies the current
        // font size to both handles. It leaves highlightAreas, highlightArea, isSolution and the
        // listener as they are.
        hidePopupViewIfIsShowing();
        upUbbSelectorPosition.copy(INITIAL_UBB_POSITION);
        upUbbSelectorPosition.setFontSize(FontPlugin.getInstance().getSize());
        downUbbSelectorPosition.copy(INITIAL_UBB_POSITION);
        downUbbSelectorPosition.setFontSize(FontPlugin.getInstance().getSize());
        selectState = SelectState.HIDE;
        originMaterialWrapperHeightWhenLastLongPressInQuestionPanel = 0;
        currentMaterialWrapperHeight = 0;
        hidePopupView = false;
        hideAll = false;
    }

    /**
     * Every popup button reports a "点击" event under "ubb", with the button's label.
     */
    private void log(String label) {
        getStatistics().logEvent("点击", "ubb", label);
    }

    private FbStatistics getStatistics() {
        return FbSingletonFactory.getInstance().getStatistics();
    }
}
