package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

import java.util.Map;

/**
 * The cache versions the server reports: one map of cache key to version for the course set, and
 * one such map per course id.
 */
public class CacheVersionWrap extends BaseData {
    private Map<String, Long> courseSetVersions;
    private Map<Integer, Map<String, Long>> courseVersions;

    public Map<String, Long> getCourseSetVersions() {
        return courseSetVersions;
    }

    public Map<Integer, Map<String, Long>> getCourseVersions() {
        return courseVersions;
    }
}
