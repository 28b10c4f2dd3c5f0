package com.vallenix.android.uni.datasource;

/**
 * One value in a MemCache with the time it expires.
 */
public class CacheItem<T> {
    T data;
    /**
     * Milliseconds since the epoch; -1 never expires.
     */
    long expireTime;

    public CacheItem() {
    }

    CacheItem(T data, long expireTime) {
        this.data = data;
        this.expireTime = expireTime;
    }

    boolean isExpired(long now) {
        return expireTime != -1 && now >= expireTime;
    }
}
