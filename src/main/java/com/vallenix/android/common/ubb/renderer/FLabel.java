/*
 * Holds label text, null until setLabel is called, together with a background resource id fixed at
 * construction.
 */
package com.vallenix.android.common.ubb.renderer;

/**
 * [label=resId]text[/label]: text drawn on a background drawable.
 */
public class FLabel extends FElement {

    private String label;
    /**
     * A resource id only; resolving it is left to the caller.
     */
    private int backgroundResourceId;

    public FLabel(int backgroundResourceId) {
        this.backgroundResourceId = backgroundResourceId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBackgroundResourceId() {
        return backgroundResourceId;
    }
}
