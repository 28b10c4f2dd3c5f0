package com.vallenix.android.common.ubb.renderer;

/**
 * Font style of a text run. The parser clones the enclosing style for each style tag, so a style
 * once given to an FText is not changed afterwards.
 */
public class FFontStyle implements Cloneable {

    private boolean bold;
    private boolean italic;
    private boolean underline;
    private boolean strikeThrough;
    /**
     * Explicit colour, or null to keep the paint's colour.
     */
    private Integer color;
    /**
     * Colour resource id, 0 for none. It takes precedence over color.
     */
    private int colorResId;

    /**
     * A new plain style: no flags, no colour.
     */
    public static FFontStyle getDefaultStyle() {
        return new FFontStyle();
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isStrikeThrough() {
        return strikeThrough;
    }

    public Integer getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColorResId() {
        return colorResId;
    }

    public void setColorResId(int colorResId) {
        this.colorResId = colorResId;
    }

    @Override
    public FFontStyle clone() {
        try {
            return (FFontStyle) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public String toString() {
        return "[" + (bold ? "b" : "") + (italic ? "i" : "") + (underline ? "u" : "")
                + (strikeThrough ? "s" : "") + (color != null ? " color=" + Integer.toHexString(color) : "")
                + (colorResId != 0 ? " colorResId=" + colorResId : "") + "]";
    }
}
