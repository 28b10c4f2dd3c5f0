/*
 * Gives one shared instance of the base image local cache; no behaviour is changed here, and the
 * private constructor forces use of getInstance.
 */
package com.vallenix.truman.datasource;

import com.vallenix.android.common.dataSource.localcache.FbImageLocalCache;

public class ImageLocalCache extends FbImageLocalCache {
    private static volatile ImageLocalCache me;

    private ImageLocalCache() {
    }

    public static ImageLocalCache getInstance() {
        if (me == null) {
            synchronized (ImageLocalCache.class) {
                if (me == null) {
                    me = new ImageLocalCache();
                }
            }
        }
        return me;
    }

}
