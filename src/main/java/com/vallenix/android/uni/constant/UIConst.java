/*
 * Supplies this app's UI values to the shared FbUIConst base: pixel sizes read from dimension
 * resources, plus the notification icon, default notification title and new-version text. A single
 * instance is created lazily through getInstance, and its overrides answer with ids or strings
 * from this app's own resources.
 */
package com.vallenix.android.uni.constant;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.constant.FbUIConst;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;

public class UIConst  extends FbUIConst {
    private static volatile UIConst me;
    /**
     * These sizes are read once, when the class is first loaded, from UniApplication's instance,
     * so that instance must already exist before anything touches UIConst.
     */
    public static int HEIGHT_BAR = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.bar_height);
    public static int MARGIN_SMALL = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_small);
    public static int MARGIN_NORMAL = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_normal);
    public static int MARGIN_BIG = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_big);
    public static int MARGIN_EDGE = UniApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.margin_edge);

    private UIConst() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check skip the lock once
     * an instance exists, and the second check inside the lock stops two racing threads from each
     * creating one.
     */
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
        return FbApplication.getInstance().getString(R.string.default_notification_title);
    }

    /**
     * Picks the supported or not-supported wording, so the caller only has to pass whether the new
     * version can be installed.
     */
    @Override
    public int notificationTextNewVersion(boolean isSupported) {
        return isSupported ? R.string.notification_text_new_version : R.string.notification_text_new_version_not_supported;
    }

}
