/*
 * Supplies the app-wide bitmap cache, whose one override fetches an image by URL. The fetch runs a
 * GetImageApi request synchronously, bound to the current screen unless the caller asks for a
 * non-cancellable load, and logs any failure together with the URL.
 */
package com.vallenix.android.uni.datasource;

import android.graphics.Bitmap;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.misc.FbBitmapCache;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.addon.GetImageApi;

/**
 * @Title: BitmapCache
 * @Description: 图片缓存
 */
public class BitmapCache extends FbBitmapCache {

    private static volatile BitmapCache me;

    /**
     * Uses double-checked locking. Because the field is volatile, later calls can skip the lock,
     * and the second check inside the lock stops two racing threads from each creating a cache.
     */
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
    protected Bitmap getImageFromServer(String url, boolean noCancel)
            throws ApiException, RequestAbortedException {
        // without an activity the request is not tied to a cancellable screen
        FbActivity activity = noCancel ? null
                : UniRuntime.getInstance().getCurrentActivity();
        Bitmap bitmap = new GetImageApi(url) {
            @Override
            protected void onFailed(ApiException e) {
                L.e(BitmapCache.this, getUrl(), e);
            }
        }.syncCall(activity);
        return bitmap;
    }
}
