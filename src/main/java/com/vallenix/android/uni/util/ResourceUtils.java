/*
 * Reads an integer resource through the application instance, so callers need no Context.
 */
package com.vallenix.android.uni.util;

import com.vallenix.android.uni.UniApplication;

public class ResourceUtils {
    public static int getInteger(int id) {
        return UniApplication.getInstance().getResources().getInteger(id);
    }
}
