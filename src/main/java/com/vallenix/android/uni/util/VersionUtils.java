package com.vallenix.android.uni.util;

/**
 * The uni name of truman's VersionUtils; compare is its compareVersion.
 */
public class VersionUtils extends com.vallenix.truman.util.VersionUtils {

    public static int compare(String ver1, String ver2) {
        return compareVersion(ver1, ver2);
    }
}
