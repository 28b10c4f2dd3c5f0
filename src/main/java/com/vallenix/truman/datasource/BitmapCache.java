/*
 * Provides one shared image cache whose misses are fetched from the server through GetImageApi,
 * with failures logged against the image URL.
 */
package com.vallenix.truman.datasource;

import android.graphics.Bitmap;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.misc.FbBitmapCache;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.addon.GetImageApi;

public class BitmapCache extends FbBitmapCache {
    /**
     * volatile pairs with the double-checked lock in getInstance so another thread never sees a
     * half-built cache.
     */
    private static volatile BitmapCache me;

    public static BitmapCache getInstance() {
        if (me == null) {
            synchronized (BitmapCache.class) {
                if (me == null) {
                    me = new BitmapCache();
                }
            }
        }
        return me;
    }

    @Override
    protected Bitmap getImageFromServer(String imageUrl, boolean noCancel)
            throws ApiException, RequestAbortedException {
        // With noCancel true the call gets a null activity; otherwise it is bound to whichever
        // activity UniRuntime reports as current.
        FbActivity activity = noCancel ? null : UniRuntime.getInstance().getCurrentActivity();
        return new GetImageApi(imageUrl) {

            @Override
            protected void onFailed(ApiException e) {
                L.e(BitmapCache.this, getUrl(), e);
            }

        }.syncCall(activity);
    }

}
