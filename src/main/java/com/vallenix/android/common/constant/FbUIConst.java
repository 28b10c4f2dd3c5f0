/*
 * Holds a shared UI delay constant plus abstract hooks through which an app supplies the
 * notification icon, the new-version text and a default notification title.
 */
package com.vallenix.android.common.constant;

public abstract class FbUIConst {
    public static final long UI_DELAY = 50;

    public abstract int notificationIconId();

    public abstract int notificationTextNewVersion(boolean downloading);

    public abstract String getDefaultNotificationTitle();
}
