/*
 * Process-wide font size that stays in sync with the preference store. The lazily created single
 * instance reads the stored size when it is built, and changeSize writes the new size back after
 * normalizing it. Only SMALL, MEDIUM and LARGE are kept; any other value falls back to SMALL.
 */
package com.vallenix.android.common.font;

import com.vallenix.android.common.dataSource.FbDataSource;

public class FontPlugin {

    public static class FontSize {
        public final static int SMALL = 16;
        public final static int MEDIUM = 19;
        public final static int LARGE = 22;
    }
    public FontPlugin() {
        size = normalize(FbDataSource.getInstance().getPrefStore().getFontSize());
    }

    /**
     * Declared volatile so the double-checked locking in getInstance publishes one fully built
     * instance across threads.
     */
    private static volatile FontPlugin instance;

    /** Gets the single instance of FontPlugin.
     *
     * @return single instance of FontPlugin
     */
    public static FontPlugin getInstance() {
        if (instance == null) {
            synchronized (FontPlugin.class) {
                if (instance == null) {
                    instance = new FontPlugin();
                }
            }
        }
        return instance;
    }

    private int size;

    public int getSize() {
        return size;
    }

    public void changeSize(int size) {
        this.size = normalize(size);
        FbDataSource.getInstance().getPrefStore().setFontSize(this.size);
    }

    /**
     * Maps any unsupported value to SMALL. For example, 20 becomes 16 while 22 is kept, and the
     * same rule applies to stored and requested sizes.
     */
    private int normalize(int size) {
        if (size == FontSize.SMALL || size == FontSize.MEDIUM || size == FontSize.LARGE) {
            return size;
        }
        return FontSize.SMALL;
    }
}
