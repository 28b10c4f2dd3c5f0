package com.vallenix.android.uni.datasource;

/**
 * A MemCache lookup: hit tells whether a live value was found; data is that value or null.
 */
public class CacheResult<T> {
    public final T data;
    public final boolean hit;

    CacheResult(T data, boolean hit) {
        this.data = data;
        this.hit = hit;
    }
}
