/*
 * Keeps a list of magic views and, when told the scroll position changed, starts each one that is
 * waiting and whose visible on-screen height reaches its measured height minus its showMagicEarly
 * allowance.
 */
package com.vallenix.android.common.ui.magic;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MagicScrollDelegate {

    public final static int SCROLL_DIFF = 5;

    private List<IMagicView> magics;
    /**
     * Reused on every check instead of allocating a new one per scroll.
     */
    private Rect rect;

    public MagicScrollDelegate() {
        rect = new Rect();
        magics = new ArrayList<IMagicView>();
    }

    public void addMagic(IMagicView magic) {
        // Duplicates by equals are ignored, so a view appears only once per check.
        if (!magics.contains(magic)) {
            magics.add(magic);
        }
    }

    /**
     * not usually for invoked other than parent views, this method will trigger
     * the magic executing logic.
     */
    public void onScrollChanged() {
        for (final IMagicView magic : magics) {
            View magicView = magic.getView();
            if (magic.needMagic() && magicView.getGlobalVisibleRect(rect) &&
                    rect.height() >= magicView.getMeasuredHeight() -
                            magic.showMagicEarly()) {
                magic.startMagic();
            }
        }
    }

}
