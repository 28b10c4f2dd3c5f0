/*
 * Renders markup text as a vertical stack of paragraph views. render pipes the text through a
 * scanner, a tag balancer and a parser, collects the LaTeX sources of formulas, and builds one
 * paragraph view per parsed paragraph with shared formatting. A single delegate shared by all
 * paragraph views records each paragraph's line count by index, so a maximum line count can be
 * spread across paragraphs measured in order. Subclasses supply label bitmaps, click handling and
 * image and formula URLs, which the paragraph views reach through that delegate. Text, style and
 * format setters take effect on the next render call, while the line limit is read during
 * measurement.
 */
package com.vallenix.android.common.ubb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.vallenix.android.common.R;
import com.vallenix.android.common.data.UbbView.HighlightAreas;
import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.ubb.UbbScanner;
import com.vallenix.android.common.ubb.UbbTagBalancer;
import com.vallenix.android.common.ubb.parser.UbbParser;
import com.vallenix.android.common.ubb.renderer.FDocument;
import com.vallenix.android.common.ubb.renderer.FElement;
import com.vallenix.android.common.ubb.renderer.FFormat;
import com.vallenix.android.common.ubb.renderer.FFormula;
import com.vallenix.android.common.ubb.renderer.FLabel;
import com.vallenix.android.common.ubb.renderer.FParagraph;
import com.vallenix.android.common.ubb.renderer.UbbConst;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.IOUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UIUtils;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FUbbView extends FbLinearLayout {
    private String ubb;
    private List<String> latexList;

    /**
     * text color id. 0 means black.
     */
    private int textColorId;

    /**
     * text size.
     */
    private float textSize = UIUtils.sp2pix(16);

    /**
     * line space. Unit is pixel.
     */
    private float lineSpace = 0;

    /**
     * max lines. Default is Integer.Max_Value.
     */
    private int maxLines = Integer.MAX_VALUE;

    /**
     * ellipsis default is ...
     */
    private String ellipsis = "...";

    private float indentBefore = UbbConst.DEFAULT_INDENT_BEFORE;

    private float indentAfter = UbbConst.DEFAULT_INDENT_AFTER;

    private float lastLineIndentAfter = 0;

    /**
     * Shared by every paragraph view; the map persists across renders and each entry is
     * overwritten when its paragraph measures again.
     */
    private FUbbParagraphView.UbbParagraphDelegate delegate = new FUbbParagraphView.UbbParagraphDelegate() {
        private Map<Integer, Integer> lineCounts = new HashMap<Integer, Integer>();

        @Override
        public void registerLineCount(int index, int lineCount) {
            lineCounts.put(index, lineCount);
        }

        // Subtracts the registered line counts of all lower indexes from maxLines, treating
        // unregistered indexes as zero; this relies on the vertical layout measuring earlier
        // paragraphs first. For example, maxLines 4 with paragraphs 0 and 1 registering 1 and 2
        // lines leaves 1 for paragraph 2.
        @Override
        public int getRemainingLineCount(int index) {
            int remaining = maxLines;
            for (int i = 0; i < index; i++) {
                Integer lineCount = lineCounts.get(i);
                if (lineCount != null) {
                    remaining -= lineCount;
                }
            }
            return remaining;
        }

        @Override
        public String getImageUrl(String imageId, int width, int height) {
            return FUbbView.this.getImageUrl(imageId, width, height);
        }

        @Override
        public String getFormulaUrl(String latex, int textSize) {
            return FUbbView.this.getFormulaUrl(latex, textSize);
        }

        @Override
        public Bitmap drawLabel(FLabel label) {
            // Unpacks the label so subclasses receive its text and background resource id instead
            // of the renderer type.
            return FUbbView.this.drawLabel(label.getLabel(), label.getBackgroundResourceId());
        }

        @Override
        public void onClick(FElement element) {
            FUbbView.this.onClick(element);
        }
    };

    public FUbbView(Context context) {
        super(context);
        init(null);
    }

    public FUbbView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FUbbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        if (attrs != null) {
            // Attribute values replace the field defaults; text size falls back to the text_large
            // dimension, and the array is recycled once read.
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UbbView, 0, 0);
            textColorId = a.getResourceId(R.styleable.UbbView_UbbViewTextColorId, 0);
            textSize = a.getDimension(R.styleable.UbbView_UbbViewTextSize,
                            getResources().getDimension(R.dimen.text_large));
            lineSpace = a.getDimension(R.styleable.UbbView_UbbViewTextLineSpacing, 0);
            a.recycle();
        }
        render(null);
    }

    public void render(HighlightAreas highlightAreas) {
        // Blank markup returns early and leaves the current child views untouched.
        if (!StringUtils.isNotBlank(ubb)) {
            return;
        }

        Reader reader = null;

        try {
            reader = new StringReader(ubb);
            UbbScanner us = new UbbScanner();
            UbbTagBalancer tb = new UbbTagBalancer();
            UbbParser up = new UbbParser();

            // Chains the stages: the scanner feeds the tag balancer, which feeds the parser that
            // builds the document.
            tb.setHandler(up);
            us.setHandler(tb);

            us.scan(reader);

            FDocument document = up.getDocument();
            initLatexList(document);
            innerRender(document, highlightAreas);
        } catch (Exception e) {
            L.e("ubb", "parse ubb failed", e);
        } finally {
            if (reader != null) {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Replaced on every successful parse; only the direct children of each paragraph are checked
     * for formulas.
     */
    private void initLatexList(FDocument document) {
        latexList = new ArrayList<String>();
        for (FParagraph paragraph : document.getParagraphs()) {
            for (FElement element : paragraph.getChildren()) {
                if (element instanceof FFormula) {
                    FFormula formula = (FFormula) element;
                    latexList.add(formula.getLatex());
                }
            }
        }
    }

    private void innerRender(FDocument document, HighlightAreas highlightAreas) {
        this.removeAllViews();
        // One format object is shared by all paragraph views of this render.
        FFormat format = new FFormat();
        format.setEllipsis(ellipsis);
        format.setLastLineIndentAfter(lastLineIndentAfter);
        format.setIndentBefore(indentBefore);
        format.setIndentAfter(indentAfter);

        for (int i = 0; i < document.getParagraphs().size(); i++) {
            FUbbParagraphView paragraphView = new FUbbParagraphView(this.getContext(), highlightAreas);
            paragraphView.setLineSpace(lineSpace);
            paragraphView.setTextSize(textSize);
            // A color id of 0 means black; any other id is resolved through the theme.
            int textColor = textColorId == 0 ? Color.BLACK : ThemeUtils.processColor(getContext(), textColorId);
            paragraphView.setTextColor(textColor);
            paragraphView.setFormat(format);
            paragraphView.setParagraph(document.getParagraphs().get(i));
            paragraphView.setIndex(i);
            // Each view gets its index so the shared delegate can track line counts per paragraph.
            paragraphView.setDelegate(delegate);

            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Paragraphs after the first get a top margin of one line space, in addition to the
            // line space each paragraph view adds above and below itself.
            if (i > 0) {
                layoutParams.setMargins(0, (int) lineSpace, 0, 0);
            }
            this.addView(paragraphView, layoutParams);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // With a line limit set, paragraphs that ended up with no lines are hidden once measured
        // so they take no space.
        if (maxLines < Integer.MAX_VALUE) {
            for (int i = 0; i < getChildCount(); i++) {
                FUbbParagraphView paragraphView = (FUbbParagraphView) getChildAt(i);
                if (CollectionUtils.isEmpty(paragraphView.getParagraph().getLines())) {
                    paragraphView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setTextColorId(int textColorId) {
        this.textColorId = textColorId;
    }

    public float getTextSize() {
        return textSize;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public float getLineSpace() {
        return lineSpace;
    }

    public void setLineSpace(float lineSpace) {
        this.lineSpace = lineSpace;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setEllipsis(String ellipsis) {
        this.ellipsis = ellipsis;
    }

    public void setLastLineIndentAfter(float lastLineIndentAfter) {
        this.lastLineIndentAfter = lastLineIndentAfter;
    }

    public String getUbb() {
        return ubb;
    }

    public void setUbb(String ubb) {
        this.ubb = ubb;
    }

    public List<String> getLatexList() {
        return latexList;
    }

    /**
     * Supplies the bitmap for a label element from its text and background resource id.
     */
    protected abstract Bitmap drawLabel(String label, int backgroundResourceId);

    /**
     * Called when a clickable element inside a paragraph reports a click.
     */
    protected abstract void onClick(FElement element);

    /**
     * get image url when typesetting and rendering.
     */
    protected abstract String getImageUrl(String imageId, int width, int height);

    /**
     * Get formula url when typesetting and rendering.
     */
    protected abstract String getFormulaUrl(String latex, int textSize);
}
