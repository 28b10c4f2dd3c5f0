/*
 * Tracks, for one course id, a version number for each kind of cached data, stored in a map under
 * short string keys such as "la" or "c". The named getters and setters wrap getVersion and
 * setVersion with a fixed key, so any key never set reads as 0. Copies carry the course id and
 * every entry, and equality compares both, so two records match only when the course and all
 * versions agree.
 */
package com.vallenix.android.uni.data;

import android.text.TextUtils;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.util.CollectionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CacheVersion extends BaseData {

    /**
     * Every getter looks up one of these strings, so changing a value leaves entries stored under
     * the old string unreachable through the named getters.
     */
    public static final String KEY_GLOBAL = "global";
    public static final String KEY_LAST_ANSWER = "la";
    public static final String KEY_COLLECT = "c";
    public static final String KEY_ERROR = "e";
    public static final String KEY_SWITCH = "swc";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_NOTE = "n";
    public static final String KEY_HOME_MENU = "home_menu";
    public static final String KEY_QUIZ_SWITCH = "s";
    public static final String KEY_LAST_COMMIT = "lc";
    public static final String KEY_OPTIONAL_KEYPOINTS = "op";
    public static final String KEY_COURSE_KEYPOINT_TREE = "k";

    /**
     * Stays 0 when the no-argument constructor is used.
     */
    private int courseId;
    private Map<String, Long> versionMap;
    /**
     * The other two constructors chain here first, so each of them starts with an empty map.
     */
    public CacheVersion(){
        versionMap = new HashMap<String, Long>();
    }
    public CacheVersion(int courseId){
        this();
        this.courseId = courseId;
    }

    /**
     * Copies the course id and each entry of a non-null source through setVersion; later changes
     * to either object do not affect the other's map.
     */
    public CacheVersion(CacheVersion cacheVersion){
        this();
        courseId = cacheVersion.getCourseId();
        for (String key : cacheVersion.keys()) {
            setVersion(key, cacheVersion.getVersion(key));
        }
    }

    /**
     * Null or empty keys are silently ignored; setting an existing key overwrites its earlier
     * version.
     */
    public void setVersion(String key, long version) {
        if (!TextUtils.isEmpty(key)) {
            versionMap.put(key, version);
        }
    }

    /**
     * A missing key gives 0, so an absent version cannot be told from one stored as 0; for
     * example, new CacheVersion(5).getVersion("la") returns 0.
     */
    public long getVersion(String key) {
        Long res = versionMap.get(key);
        return res == null ? 0 : res;
    }

    public long getGlobalVersion() {
        return getVersion(KEY_GLOBAL);
    }

    public long getHomeMenuVersion() {
        return getVersion(KEY_HOME_MENU);
    }

    public long getLastCommitVersion() {
        return getVersion(KEY_LAST_COMMIT);
    }

    public long getLastAnswerVersion() {
        return getVersion(KEY_LAST_ANSWER);
    }

    public long getErrorVersion() {
        return getVersion(KEY_ERROR);
    }

    public long getCollectVersion() {
        return getVersion(KEY_COLLECT);
    }

    public long getNoteVersion() {
        return getVersion(KEY_NOTE);
    }

    public long getSwitchVersion() {
        return getVersion(KEY_SWITCH);
    }

    public long getMessageVersion() {
        return getVersion(KEY_MESSAGE);
    }

    public long getQuizSwitchVersion() {
        return getVersion(KEY_QUIZ_SWITCH);
    }

    public long getOptionalKeypointVersion() {
        return getVersion(KEY_OPTIONAL_KEYPOINTS);
    }

    public long getKeypointTreeVersion() {
        return getVersion(KEY_COURSE_KEYPOINT_TREE);
    }

    /**
     * Only five keys have named setters here; the others are set through setVersion.
     */
    public void setSwitchVersion(long g) {
        setVersion(KEY_SWITCH, g);
    }

    public void setMessageVersion(long g) {
        setVersion(KEY_MESSAGE, g);
    }

    public void setGlobalVersion(long g) {
        setVersion(KEY_GLOBAL, g);
    }

    public void setHomeMenuVersion(long m) {
        setVersion(KEY_HOME_MENU, m);
    }

    public void setNoteVersion(long n) {
        setVersion(KEY_NOTE, n);
    }

    public int getCourseId() {
        return courseId;
    }

    /**
     * True when no version has been set, as right after either non-copying constructor.
     */
    public boolean isEmpty() {
        return CollectionUtils.isEmpty(versionMap);
    }

    /**
     * Returns the map's live key view, not a copy, so removing a key through it also removes that
     * version.
     */
    public Set<String> keys() {
        return versionMap == null ? null : versionMap.keySet();
    }

    /**
     * Two records are equal when their course ids match and their maps hold the same key and
     * version pairs; HashMap equality ignores insertion order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CacheVersion)) return false;

        CacheVersion that = (CacheVersion) o;

        if (courseId != that.courseId) return false;
        if (versionMap != null ? !versionMap.equals(that.versionMap) : that.versionMap != null)
            return false;

        return true;
    }

    /**
     * Mixes course id and map hash with the usual 31 multiplier, consistent with equals; for
     * example, course 2 with an empty map hashes to 62.
     */
    @Override
    public int hashCode() {
        int result = courseId;
        result = 31 * result + (versionMap != null ? versionMap.hashCode() : 0);
        return result;
    }
}
