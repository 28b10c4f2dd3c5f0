/*
 * Defines five distinct int ids, 1 to 5, for the menu actions on finished and active downloads.
 */
package com.vallenix.truman.constant;

public class MenuConst {
    public static final int MENU_DOWNLOAD_END_OPEN = 1;
    public static final int MENU_DOWNLOAD_END_DELETE = 2;

    public static final int MENU_DOWNLOAD_ACTIVE_START = 3;
    public static final int MENU_DOWNLOAD_ACTIVE_PAUSE = 4;
    public static final int MENU_DOWNLOAD_ACTIVE_DELETE = 5;
}
