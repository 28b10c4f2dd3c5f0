/*
 * Returns paths of subdirectories under the device store directory, asking FileUtils to create
 * each directory before its path is returned.
 */
package com.vallenix.android.common.constant;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.util.FileUtils;

import java.io.File;

public class StoreConstant {

    public static String getBitmapCompressDirectory() {
        final String bitmapCompressDir = DeviceConfig.getInstance().getStoreDir() + "/bitmap_compress";
        return getDirectory(bitmapCompressDir);
    }

    public static String getPhotoDirectory() {
        final String photoDir = DeviceConfig.getInstance().getStoreDir() + "/photo";
        return getDirectory(photoDir);
    }

    /**
     * Returns the same string it was given, after calling FileUtils.mkdirIfNeed on it, so callers
     * do not create the directory themselves.
     */
    private static String getDirectory(String dir) {
        final File file = new File(dir);
        FileUtils.mkdirIfNeed(file);
        return dir;
    }
}
