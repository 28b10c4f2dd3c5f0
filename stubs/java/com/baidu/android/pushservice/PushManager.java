/*
 * Stand-in for Baidu push's PushManager (not served). There is no push service here, so setting
 * or deleting tags subscribes to nothing and sends nothing anywhere.
 */
package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

public class PushManager {

    public static void setTags(Context context, List<String> tags) {
    }

    public static void delTags(Context context, List<String> tags) {
    }

    public static void stopWork(Context context) {
    }
}
