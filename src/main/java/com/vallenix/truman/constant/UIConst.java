/*
 * Supplies UI dimensions and notification settings to the common framework through a lazily
 * created singleton that overrides FbUIConst. The pixel sizes are read from the application's
 * resources in static initializers. They are therefore fixed when the class is first loaded, and
 * UniApplication.getInstance() must return a usable instance by then.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.constant.FbUIConst;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;

public class UIConst extends FbUIConst {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile UIConst me;

    /**
     * Each dimension is converted to whole pixels once. The fields are public and not final, so
     * other code can reassign them.
     */
    public static int HEIGHT_BAR = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bar_height);
    public static int MARGIN_SMALL = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_small);
    public static int MARGIN_NORMAL = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_normal);
    public static int MARGIN_BIG = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_big);
    public static int MARGIN_EDGE = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_edge);

    public static int ADAPTER_UPDATE_MIN_INTERVAL_TIME = 500;

    private UIConst() {}

    public static UIConst getInstance() {
        if (me == null) {
            synchronized (UIConst.class) {
                if (me == null) {
                    me = new UIConst();
                }
            }
        }
        return me;
    }

    @Override
    public int notificationIconId() {
        return R.drawable.notification_icon;
    }

    @Override
    public String getDefaultNotificationTitle() {
        // Returns null, so no default title is supplied from here.
        return null;
    }

    @Override
    public int notificationTextNewVersion(boolean isSupported) {
        // Returns 0 whether isSupported is true or false.
        return 0;
    }
}
