/*
 * Reports network availability by asking the shared DeviceConfig instance.
 */
package com.vallenix.android.uni.util;

import android.content.Context;

import com.vallenix.android.common.DeviceConfig;

public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return DeviceConfig.getInstance().isNetworkAvailable();
    }
}
