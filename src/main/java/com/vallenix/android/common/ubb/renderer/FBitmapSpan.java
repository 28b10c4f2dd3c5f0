/*
 * Draws an element backed by a bitmap, such as a formula image. The bitmap is taken from this
 * span's field or from the shared bitmap cache. If it is missing and the url is not blank, spans
 * built as images draw a placeholder, and every span starts an asynchronous load. When the load
 * finishes, the bitmap is stored and the typeset delegate is told to refresh. The refresh flag is
 * true only when the loaded size differs from the preset size by more than TYPESET_THRESHOLD.
 * getBounds sizes the span from the real or preset dimensions, scales it down to maxWidth, and
 * offsets it vertically so its centre lines up with the text centre. Subclasses supply the url and
 * the preset size.
 */
package com.vallenix.android.common.ubb.renderer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.R;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.dataSource.FbDataSource;
import com.vallenix.android.common.misc.FbBitmapCache;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ubb.UbbPosition;
import com.vallenix.android.common.ubb.UbbSelectorPair;
import com.vallenix.android.common.ubb.view.FUbbParagraphView;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;

/**
 * An element that can be rendered as bitmap should extend this class.
 * <br/>在FbBitmapCache中有缓存，就直接画，否则异步加载，
 * 加载完成后调用TypesetDelegate的refresh.
 * 注：图片宽度超过maxWidth时按比例缩小到maxWidth宽.
 */
public abstract class FBitmapSpan extends FGlyph {

    // 实际加载资源文件和预设值存在误差，误差范围内不重新排版
    private static final int TYPESET_THRESHOLD = 2;
    // 加载中时，小于此大小不显示加载图标
    private static final int MIN_WIDTH_SHOW_LOADING_ICON = 100;
    private static final int MIN_HEIGHT_SHOW_LOADING_ICON = 100;

    /**
     * The text paint, used for font metrics in getBounds and for drawing the bitmap. It replaces
     * FGlyph's selection paint in getPaint.
     */
    private Paint paint;
    private FUbbParagraphView.TypesetDelegate typesetDelegate;
    private float maxWidth;
    private Bitmap bitmap;
    /**
     * Set on each draw by innerRender. It is true when the bitmap was wider than its bounds and
     * was drawn scaled down; subclasses read it through isShrunk.
     */
    private boolean shrunk;
    /**
     * Only used to resolve themed colors and drawables, which are only drawn when isImage is true.
     */
    private Context context = null;
    private boolean isImage = false;

    public FBitmapSpan(float maxWidth, FUbbParagraphView.TypesetDelegate typesetDelegate,
            Paint paint, Context context,
            boolean isImage) {
        this.maxWidth = maxWidth;
        this.typesetDelegate = typesetDelegate;
        this.paint = paint;
        this.context = context;
        this.isImage = isImage;
    }

    public FBitmapSpan(float maxWidth, FUbbParagraphView.TypesetDelegate typesetDelegate,
            Paint paint) {
        // Leaves context null and isImage false, so spans built this way never draw the
        // placeholder or the cover layer.
        this(maxWidth, typesetDelegate, paint, null, false);
    }

    @Override
    public void render(Canvas canvas, float startx, float starty, FRect ancestorBound,
                       StringBuilder selectedStringBuilder, HighlightAreas highlightAreas,
                       UbbPosition stringLinkStartPosition, UbbSelectorPair ubbSelectorPair, boolean isForthSelect,
                       FUbbParagraphView.RenderDelegate delegate) {
        // Draws the bitmap itself first, then super.render overlays the highlight and selection
        // rectangles.
        Bitmap bitmap = getBitmap();
        if(bitmap != null) {
            innerRender(canvas, startx, starty, bitmap);
        }
        else {
            String bitmapUrl = getBitmapUrl();
            if (StringUtils.isNotBlank(bitmapUrl)) {
                if (isImage) {
                    drawLoadingImage(canvas, startx, starty);
                }
                // Requested on every render while the bitmap is still absent.
                loadRemoteImage(bitmapUrl, isImage);
            }
        }
        super.render(canvas, startx, starty, ancestorBound, selectedStringBuilder,
                     highlightAreas, stringLinkStartPosition, ubbSelectorPair, isForthSelect, delegate);
    }

    private Bitmap getBitmap() {
        // Only a non-null cache hit is stored, so later calls look in the cache again until the
        // bitmap appears.
        if(bitmap == null) {
            Bitmap b = FbDataSource.getInstance().bitmapCache().getBitmapFromCache(getBitmapUrl());
            if(b != null) {
                bitmap = b;
            }
        }
        return bitmap;
    }

    private void innerRender(Canvas canvas, float startx, float starty, Bitmap b) {
        // The bound width is already capped at maxWidth, so a wider bitmap is drawn stretched into
        // the bound rectangle and not at its natural size.
        FRect bound = getBounds();
        // bound.getY() is negative, which places the bitmap above the baseline at starty.
        float y = starty + bound.getY();
        if(b.getWidth() > bound.getWidth()) {
            shrunk = true;
            Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
            Rect des = new Rect((int) startx,
                                (int) (y),
                                (int) (bound.getWidth() + startx),
                                (int) ((bound.getHeight() + y)));
            canvas.drawBitmap(b, src, des, paint);
        }
        else {
            shrunk = false;
            canvas.drawBitmap(b, startx, y, paint);
        }
        if (isImage) {
            // 在图片上涂蒙层
            drawCoverLayer(canvas, startx, y);
        }
    }

    private void drawCoverLayer(Canvas canvas, float left, float top) {
        FRect bound = getBounds();
        // Receives the already-offset top from innerRender, so it covers the same rectangle the
        // bitmap occupies.
        int w = Math.round(bound.getWidth());
        int h = Math.round(bound.getHeight());

        Paint coverLayerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverLayerPaint.setStyle(Paint.Style.FILL);
        coverLayerPaint.setColor(ThemeUtils.processColor(context,
                com.vallenix.android.common.R.color.image_cover));
        canvas.drawRect(left, top, left + w, top + h, coverLayerPaint);
    }

    private void loadRemoteImage(String imgUrl, boolean isImage) {
        FbDataSource.getInstance().bitmapCache().asyncGetBitmap(imgUrl, isImage,
                                                                new FbBitmapCache.LoadImageCallback() {
                                                                    @Override
                                                                    public void onImageLoadSuccess(Bitmap b) {
                                                                        // The flag is true when both loaded dimensions are
                                                                        // within 2 px of the preset. With a preset of
                                                                        // 100x50, a 101x52 bitmap gives refresh(false),
                                                                        // while 120x50 logs the size change and gives
                                                                        // refresh(true).
                                                                        if(b != null) {
                                                                            bitmap = b;
                                                                            boolean needsRefresh =
                                                                                    Math.abs(b.getWidth() - getPresetWidth()) <= TYPESET_THRESHOLD && Math.abs(
                                                                                            b.getHeight() - getPresetHeight()) <= TYPESET_THRESHOLD;
                                                                            if (!needsRefresh) {
                                                                                L.d("ubb", String.format("(%d, %d) -> (%d, %d)", getPresetWidth(), getPresetHeight(), b.getWidth(), b.getHeight()));
                                                                            }
                                                                            //利用TypesetDelegate激发view刷新
                                                                            typesetDelegate.refresh(!needsRefresh);
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onImageLoadFail() {
                                                                    }
                                                                }
        );
    }

    protected abstract String getBitmapUrl();

    protected abstract int getPresetWidth();

    protected abstract int getPresetHeight();

    private void drawLoadingImage(Canvas canvas, float left, float top) {
        FRect bound = getBounds();
        // Fills the whole bound rectangle with the loading background, using the same vertical
        // offset as innerRender.
        float y = top + bound.getY();
        int w = Math.round(bound.getWidth());
        int h = Math.round(bound.getHeight());

        // 绘制背景
        Paint loadingImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        loadingImagePaint.setStyle(Paint.Style.FILL);
        loadingImagePaint.setColor(ThemeUtils.processColor(context,
                com.vallenix.android.common.R.color.bg_loading_image));
        canvas.drawRect(left, y, left + w, y + h, loadingImagePaint);

        // 绘制加载icon
        if (w < MIN_WIDTH_SHOW_LOADING_ICON || h < MIN_HEIGHT_SHOW_LOADING_ICON) {
            return;
        }
        // One of two drawables is picked by an app-config check, then mapped through the theme.
        int defaultImgResId = FbAppConfig.getInstance().isVallenix() ?
                R.drawable.vallenix_default_img : R.drawable.yuantiku_default_img;
        defaultImgResId = ThemeUtils.processDrawableResId(context, defaultImgResId);
        Bitmap defaultBitmap =
                FbDataSource.getInstance().bitmapCache().getBitmapFromDrawableId(defaultImgResId);
        // Centres the icon using integer division. With w=300 and a 64-wide icon, x = left + 118.
        float x = left + (w - defaultBitmap.getWidth()) / 2;
        y += (h - defaultBitmap.getHeight()) / 2;
        canvas.drawBitmap(defaultBitmap, x, y, loadingImagePaint);
    }

    @Override
    public FRect getBounds() {
        // The ascent from the font metrics is negative, so descent minus ascent is the text
        // height.
        Paint.FontMetrics fm = paint.getFontMetrics();
        Bitmap b = getBitmap();
        float w, h;
        if(b != null) {
            w = b.getWidth();
            h = b.getHeight();
        }
        else {
            w = getPresetWidth();
            h = getPresetHeight();
        }
        // Keeps the aspect ratio. For example, 800x400 with maxWidth 400 becomes 400x200.
        if(w > maxWidth) {
            h = maxWidth * h / w;
            w = maxWidth;
        }
        float g = (fm.descent - fm.ascent) / 2;
        // With ascent -30, descent 8 and h=40: g=19, delta=20+19-8=31. The top is at -31 and the
        // centre at -11, which matches the text centre (ascent+descent)/2 = -11.
        float delta = h / 2 + g - fm.descent;
        //图片的垂直中心与文字的垂直中心对齐
        return new FRect(0, -delta, w, h);
    }

    @Override
    protected Paint getPaint() {
        return paint;
    }

    protected FUbbParagraphView.TypesetDelegate getTypesetDelegate() {
        return typesetDelegate;
    }

    protected float getMaxWidth() {
        return maxWidth;
    }

    protected boolean isShrunk() {
        return shrunk;
    }
}
