package com.vallenix.android.common.ubb.view;

import android.view.MotionEvent;

import com.vallenix.android.common.ubb.renderer.FElement;
import com.vallenix.android.common.ubb.renderer.FGlyph;
import com.vallenix.android.common.ubb.renderer.FRect;

/**
 * A glyph (link, image, shrunk formula) registered while drawing, with where it was drawn in the
 * paragraph view.
 */
public class ClickableElement {

    private FGlyph glyph;
    private FRect bounds;

    public ClickableElement(FGlyph glyph, FRect bounds) {
        this.glyph = glyph;
        this.bounds = bounds;
    }

    public FRect getBounds() {
        return bounds;
    }

    public FElement getElement() {
        return glyph;
    }

    /**
     * The paragraph view passes every touch inside the bounds here. A click is the finger lifted
     * inside them.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return event.getAction() == MotionEvent.ACTION_UP;
    }
}
