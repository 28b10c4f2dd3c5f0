/*
 * Action strings for the app's internal broadcasts. FbActivity subscribes to KILL_ACTIVITY and
 * UPDATE_THEME, while the broadcast intent classes set FORCE_UPDATE and the two dialog actions.
 */
package com.vallenix.android.common.constant;

public interface FbBroadcastConst {
    public static final String FORCE_UPDATE = "force.update";

    public static final String KILL_ACTIVITY = "kill.activity";

    public static final String START_UPDATE_CLIENT = "start.update.client";

    public static final String UPDATE_THEME = "update.theme";

    public static final String UPDATE_VERSION_INFO = "update.version.info";

    /**
     * Unlike the dotted lower-case actions above, the two dialog actions use their upper-case
     * constant names as their values.
     */
    public static final String DIALOG_CANCELED = "DIALOG_CANCELED";

    public static final String DIALOG_BUTTON_CLICKED = "DIALOG_BUTTON_CLICKED";
}
