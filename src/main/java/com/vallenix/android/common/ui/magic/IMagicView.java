package com.vallenix.android.common.ui.magic;

import android.view.View;

/**
 * A view whose animation ("magic") starts once it has scrolled into sight.
 */
public interface IMagicView {

    View getView();

    boolean needMagic();

    /**
     * How many pixels short of fully visible the view may be when the magic starts.
     */
    int showMagicEarly();

    void startMagic();
}
