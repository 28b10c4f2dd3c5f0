/*
 * Tells whether the device runs an Android API level below Honeycomb's.
 */
package com.vallenix.android.common.util;

import android.os.Build;

public class SdkUtils {

    public static boolean isSystemVersionOlderThanHoneyComb() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
    }
}
