/*
 * Provides the app's single local image cache, adding to FbImageLocalCache only a lazily created,
 * double-checked singleton.
 */
package com.vallenix.android.uni.datasource;

import com.vallenix.android.common.dataSource.localcache.FbImageLocalCache;

/**
 * @Title: ImageLocalCache
 * @Description: 图片本地缓存
 */
public class ImageLocalCache extends FbImageLocalCache {

    private static volatile ImageLocalCache me;

    private ImageLocalCache() {
    }

    /**
     * Package-private, so other packages obtain the cache through DataSource.imageLocalCache.
     */
    static ImageLocalCache getInstance() {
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
