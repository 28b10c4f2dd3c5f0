package com.vallenix.android.uni.util;

import com.vallenix.android.uni.data.CacheVersion;
import com.vallenix.android.uni.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Cache versions as the server reports them (CacheVersionWrap) turned into CacheVersion objects.
 * The course set's own versions are kept as the CacheVersion of course 0.
 */
public class CacheUtils {
    public static final int COURSE_SET_CACHE_ID = 0;

    /**
     * The version of data cached for the course set under these keys: the sum of the course
     * set's versions of the keys, so a raise of any of them changes it.
     */
    public static int getCourseSetCurrentVersion(String[] keys) {
        CacheVersion cacheVersion = DataSource.getInstance().getMemStore().getCacheVersion(COURSE_SET_CACHE_ID);
        long version = 0;
        for (String key : keys) {
            version += cacheVersion.getVersion(key);
        }
        return (int) version;
    }

    /**
     * A null map gives an empty CacheVersion.
     */
    public static CacheVersion parseCourseSetCacheVersion(Map<String, Long> versions) {
        return toCacheVersion(COURSE_SET_CACHE_ID, versions);
    }

    /**
     * One CacheVersion per course id; a null map gives an empty list.
     */
    public static List<CacheVersion> parseCourseCacheVersions(Map<Integer, Map<String, Long>> versions) {
        List<CacheVersion> cacheVersions = new ArrayList<CacheVersion>();
        if (versions != null) {
            for (Map.Entry<Integer, Map<String, Long>> entry : versions.entrySet()) {
                cacheVersions.add(toCacheVersion(entry.getKey(), entry.getValue()));
            }
        }
        return cacheVersions;
    }

    private static CacheVersion toCacheVersion(int courseId, Map<String, Long> versions) {
        CacheVersion cacheVersion = new CacheVersion(courseId);
        if (versions != null) {
            for (Map.Entry<String, Long> entry : versions.entrySet()) {
                cacheVersion.setVersion(entry.getKey(), entry.getValue());
            }
        }
        return cacheVersion;
    }
}
