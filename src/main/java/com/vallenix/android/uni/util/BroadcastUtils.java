package com.vallenix.android.uni.util;

import android.content.Intent;

import com.vallenix.android.uni.UniRuntime;

/**
 * Local broadcasts sent from places that have no context delegate at hand.
 */
public class BroadcastUtils {

    /**
     * A mock exam was handed in; carries its id under "mkds_id".
     */
    public static void mkdsSubmit(int mkdsId) {
        Intent intent = new Intent("mkds.submit");
        intent.putExtra("mkds_id", mkdsId);
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast(intent);
    }
}
