/*
 * Builds an FDocument from the start, text and end callbacks of a UBB tag handler. Paragraph tags
 * (code 11) go on an element stack, and inline tags are accepted only while a paragraph is on top.
 * Text is collected in a buffer. At each style boundary, and when a paragraph closes, the buffer
 * is flushed into an FText that carries the current style from the style stack. Url, image,
 * formula and label elements are added to the paragraph when their tag starts, and the buffered
 * text is assigned to them when the tag ends. startDocument must run before any paragraph closes,
 * because closing a paragraph adds it to the document.
 */
package com.vallenix.android.common.ubb.parser;

import android.graphics.Color;
import android.util.Pair;

import com.vallenix.android.common.ubb.IUbbHandler;
import com.vallenix.android.common.ubb.UbbTags;
import com.vallenix.android.common.ubb.UbbUtils;
import com.vallenix.android.common.ubb.renderer.FDocument;
import com.vallenix.android.common.ubb.renderer.FElement;
import com.vallenix.android.common.ubb.renderer.FFontStyle;
import com.vallenix.android.common.ubb.renderer.FFormula;
import com.vallenix.android.common.ubb.renderer.FImage;
import com.vallenix.android.common.ubb.renderer.FLabel;
import com.vallenix.android.common.ubb.renderer.FLineBreak;
import com.vallenix.android.common.ubb.renderer.FParagraph;
import com.vallenix.android.common.ubb.renderer.FText;
import com.vallenix.android.common.ubb.renderer.FUrl;
import com.vallenix.android.common.ubb.renderer.UbbConst;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.NumberUtils;
import com.vallenix.android.common.util.StringUtils;

import java.util.Stack;
import java.util.logging.Logger;

public class UbbParser implements IUbbHandler {

    private static final String ALIGN_PREFIX = "align:";
    private static final Logger LOG = Logger.getLogger(UbbParser.class.getName());
    /**
     * Null until startDocument creates it; endElement adds each closed paragraph here in closing
     * order.
     */
    private FDocument doc;
    /**
     * Open elements. Only FParagraph is ever pushed, so inline handling checks and casts the top
     * entry.
     */
    private Stack<FElement> stack = new Stack<FElement>();
    /**
     * Text not yet assigned to an element. It is replaced with a fresh builder, not cleared, each
     * time its content is taken.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Font styles for nested inline tags. Each style-changing start tag pushes a modified clone,
     * and its end tag pops it, so text always picks up the innermost style.
     */
    private Stack<FFontStyle> styleStack = new Stack<FFontStyle>();

    @Override
    public void startDocument() {
        doc = new FDocument();
        // Seeds the base style so that getCurrentStyle has a bottom entry for text outside any
        // styling tag.
        styleStack.push(FFontStyle.getDefaultStyle());
    }

    @Override
    public void endDocument() {
        if(!stack.empty()) {
        }
    }

    public FDocument getDocument() {
        return doc;
    }

    @Override
    public void startElement(String name, int code, String value) {
        // 11: paragraph
        if(code == 11) {
            // The paragraph stays open on the stack until its end tag; alignment comes from the
            // tag's value.
            FParagraph p = new FParagraph();
            p.setAlign(parseAlign(value));
            stack.push(p);
        }
        else if(UbbTags.isInline(code)) {
            // Inline tags with no open paragraph are dropped and only logged. text() still appends
            // their text to the buffer, so it ends up in whatever element next consumes the
            // buffer.
            if(stack.empty() || !(stack.peek() instanceof FParagraph)) {
                LOG.info("Can't put an inline block into an element other than FParagraph");
                return;
            }
            FParagraph p = (FParagraph) stack.peek();
            startInlineElement(name, code, value, p);
        }
    }

    private void startInlineElement(String name, int code, String value, FParagraph p) {
        // Flushes text read so far before the style changes, so it keeps the style that was active
        // when it was read.
        appendReservedText(p);
        // A clone, so setting a flag here never alters the style still held lower on the stack.
        FFontStyle style = getCurrentStyle().clone();
        if(code == 0) {
            style.setBold(true);
            styleStack.push(style);
        }
        else if(code == 1) {
            style.setItalic(true);
            styleStack.push(style);
        }
        else if(code == 2) {
            style.setUnderline(true);
            styleStack.push(style);
        }
        else if(code == 3) {
            // The url starts with only its address; its visible content and style are set by the
            // end tag from the buffered text.
            FUrl url = new FUrl();
            url.setUrl(value);
            p.addChild(url);
        }
        else if(code == 4) {
            // A blank size value leaves both dimensions 0. The image id is null until the end tag
            // supplies it from the buffered text.
            int width = 0, height = 0;
            if(StringUtils.isNotBlank(value)) {
                Pair<Integer, Integer> pair = UbbUtils.parseImageSize(value);
                width = pair.first;
                height = pair.second;
            }
            p.addChild(new FImage((String) null, width, height));
        }
        else if(code == 5) {
            // Same pattern as images, but with float sizes parsed by parseFormulaSize. The latex
            // text is filled in at the end tag.
            float width = 0, height = 0;
            if(StringUtils.isNotBlank(value)) {
                Pair<Float, Float> pair = UbbUtils.parseFormulaSize(value);
                width = pair.first;
                height = pair.second;
            }
            p.addChild(new FFormula(null, width, height));
        }
        else if(code == 6) {
            // no style change, but the end tag pops the style stack
            styleStack.push(style);
        }
        else if(code == 7) {
            // unchanged style, pushed so the end tag can pop it
            styleStack.push(style);
        }
        else if (code == 15) {
            // A value such as "@123" selects color resource 123. Any other value falls through to
            // parseColor, with DEFAULT_EM_COLOR used when parsing fails.
            int colorResId = parseColorResId(value);
            if (colorResId == 0) {
                int color = parseColor(value, UbbConst.DEFAULT_EM_COLOR);
                style.setColor(color);
            } else {
                style.setColorResId(colorResId);
            }
            styleStack.push(style);
        }
        else if(code == 14) {
            // The value is read as a resource id with 0 as the fallback. The label text is filled
            // in at the end tag.
            int resId = NumberUtils.toInt(value, 0);
            p.addChild(new FLabel(resId));
        }
        else if(code == 12) {
            p.addChild(new FLineBreak());
        }
    }

    /**
     * 颜色资源id以'@'开头
     */
    private int parseColorResId(String colorResId) {
        // Returns 0 for blank input, for a bare "@", for a value without "@", or when the digits
        // fail to parse (that case is logged). For example, "@42" gives 42 and "@ab" gives 0.
        int resId = 0;
        if (!StringUtils.isBlank(colorResId)) {
            try {
                if (colorResId.length() > 1 && colorResId.startsWith("@")) {
                    resId = Integer.parseInt(colorResId.substring(1));
                }
            } catch(Exception e) {
                L.d(this, "colorResId: " + colorResId);
            }
        }
        return resId;
    }

    private int parseColor(String value, int defaultValue) {
        if(!StringUtils.isBlank(value)) {
            try {
                // Six-character values without a leading '#' get one, so "ff8800" becomes
                // "#ff8800". Color.parseColor throws on input it can't read, and the catch then
                // returns defaultValue unchanged.
                if(value.length() == 6 && !value.startsWith("#")) {
                    value = "#" + value;
                }
                defaultValue = Color.parseColor(value);
            }
            catch(Exception e) {}
        }
        return defaultValue;
    }

    /**
     * Exact, case-sensitive matches: "align:center" or "align:centre" give 1, "align:right" gives
     * 2, and blank, "align:left" or anything else gives 0.
     */
    private int parseAlign(String value) {
        if(StringUtils.isBlank(value)) {
            return 0;
        }
        if(value.equals(ALIGN_PREFIX + "left")) {
            return 0;
        }
        if(value.equals(ALIGN_PREFIX + "center") || value.equals(ALIGN_PREFIX + "centre")) {
            return 1;
        }
        if(value.equals(ALIGN_PREFIX + "right")) {
            return 2;
        }
        return 0;
    }

    /**
     * The text of url, image, formula and label elements is collected by text(), and here it is
     * set on the element that was added in startInlineElement().
     */
    private void endInlineElement(String name, int code, FParagraph p) {
        // These are the codes whose start tag pushed a style. The text inside the tag is flushed
        // with that style before it is popped.
        if(code == 0
           || code == 1
           || code == 2
           || code == 6
           || code == 7
           || code == 15) {
            appendReservedText(p);
            styleStack.pop();
        }
        else if(code == 4) {
            String imgid = sb.toString();
            sb = new StringBuilder();
            // Relies on the element added by the matching start tag still being the paragraph's
            // last child.
            FImage img = (FImage) p.getLastChild();
            img.setImageId(imgid);
        }
        else if(code == 5) {
            String latex = sb.toString();
            sb = new StringBuilder();
            FFormula formula = (FFormula) p.getLastChild();
            formula.setLatex(latex);
        }
        else if(code == 14) {
            String label = sb.toString();
            sb = new StringBuilder();
            FLabel flabel = (FLabel) p.getLastChild();
            flabel.setLabel(label);
        }
        else if(code == 3) {
            String text = sb.toString();
            sb = new StringBuilder();
            FUrl url = (FUrl) p.getLastChild();
            url.setContent(text);
            // The url's start tag pushed no style, so this is the style of the enclosing tags at
            // the moment the url closes.
            url.setFontStyle(getCurrentStyle().clone());
        }
    }

    private void appendReservedText(FParagraph p) {
        // An empty buffer adds nothing, so back-to-back tags never create empty FText children.
        if(sb.length() > 0) {
            FText text = new FText();
            text.setFontStyle(getCurrentStyle().clone());
            text.appendContent(sb.toString());
            p.addChild(text);
            sb = new StringBuilder();
        }
    }

    private FFontStyle getCurrentStyle() {
        // Falls back to the default style when the stack is empty, for example when inline tags
        // arrive before startDocument.
        return styleStack.empty() ? FFontStyle.getDefaultStyle() : styleStack.peek();
    }

    @Override
    public void endElement(String name, int code) {
        // Ignores tags that are neither paragraphs nor inline.
        if(code != 11
           && !UbbTags.isInline(code)) {
            return;
        }
        // Both closing a paragraph and closing an inline tag need an open paragraph on top.
        // Otherwise the end tag is only logged.
        if(stack.empty() || !(stack.peek() instanceof FParagraph)) {
            LOG.info("can't find open p when closing p");
            return;
        }
        if(code == 11) {
            FParagraph p = (FParagraph) stack.pop();
            // Flushes trailing text that no inline end tag consumed before the paragraph joins the
            // document.
            appendReservedText(p);
            doc.addParagraph(p);
        }
        else {
            FParagraph p = (FParagraph) stack.peek();
            endInlineElement(name, code, p);
        }
    }

    @Override
    public void text(char[] cs, int start, int length) {
        // Copies the slice from start to start+length; the array may be reused by the caller.
        sb.append(new String(cs, start, length));
    }
}
