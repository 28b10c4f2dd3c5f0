package com.vallenix.android.common.misc;

import android.util.LruCache;

/**
 * LruCache whose values are made on demand by create; clear drops every entry.
 */
public abstract class LazyLruCache<K, V> extends LruCache<K, V> {

    public LazyLruCache(int maxSize) {
        super(maxSize);
    }

    public void clear() {
        evictAll();
    }
}
