package com.vallenix.android.common.ubb.renderer;

/**
 * [tex=WxH]latex[/tex]: a formula drawn from an image of the latex. The ratios give its preset
 * size in multiples of the font size.
 */
public class FFormula extends FElement {

    private String latex;
    private float widthRatio;
    private float heightRatio;

    public FFormula(String latex, float widthRatio, float heightRatio) {
        this.latex = latex;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    public String getLatex() {
        return latex;
    }

    public void setLatex(String latex) {
        this.latex = latex;
    }

    public float getWidthRatio() {
        return widthRatio;
    }

    public float getHeightRatio() {
        return heightRatio;
    }
}
