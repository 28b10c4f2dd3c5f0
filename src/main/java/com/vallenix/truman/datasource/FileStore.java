/*
 * Builds the local path for a downloaded APK from its URL, creating the store directory if it is
 * missing.
 */
package com.vallenix.truman.datasource;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.util.FileUtils;

import java.io.File;

public class FileStore {

    public static String getApkPath(String url) {
        String apkName = parseApkName(url);
        File storageDir = DeviceConfig.getInstance().getStoreDir();
        FileUtils.mkdirIfNeed(storageDir);
        return storageDir + "/" + apkName;
    }

    private static String parseApkName(String url) {
        if (url == null) {
            return "";
        }
        // The last path segment becomes the file name, so "x/y/app.apk" gives "app.apk";
        // String.split drops trailing empty parts, so "x/y/" gives "y".
        String splits[] = url.split("/");
        return splits[splits.length - 1];
    }

}
