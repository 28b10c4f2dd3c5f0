package com.vallenix.android.uni.constant;

import com.vallenix.android.uni.data.CacheVersion;

/**
 * The cache versions a cached result depends on, as CacheVersion keys: the cached copy is good
 * while none of these versions has moved since it was stored.
 */
public class CacheConst {
    public static final String[] KEY_HISTORY = {CacheVersion.KEY_GLOBAL, CacheVersion.KEY_LAST_COMMIT};
    public static final String[] KEY_EXERCISE_HISTORY = {CacheVersion.KEY_GLOBAL, CacheVersion.KEY_LAST_COMMIT};
    public static final String[] KEY_KEYPOINT_TREE = {CacheVersion.KEY_GLOBAL, CacheVersion.KEY_COURSE_KEYPOINT_TREE,
            CacheVersion.KEY_LAST_COMMIT};
    public static final String[] KEY_CATEGORY_REPORT = {CacheVersion.KEY_GLOBAL, CacheVersion.KEY_LAST_COMMIT};
    public static final String[] KEY_HOME_MENU = {CacheVersion.KEY_GLOBAL, CacheVersion.KEY_HOME_MENU};
    public static final String[] KEY_COURSE_SET_SWITCH = {CacheVersion.KEY_GLOBAL, CacheVersion.KEY_SWITCH};
}
