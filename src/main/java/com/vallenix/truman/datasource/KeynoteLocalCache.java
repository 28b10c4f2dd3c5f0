/*
 * Keeps lecture PDFs on disk in a "pdf" folder under the "keynote" subdirectory of the base local
 * cache. Each file is named by course and keynote id, and the folder is created when the single
 * instance is built.
 */
package com.vallenix.truman.datasource;

import com.vallenix.android.common.dataSource.localcache.FbLocalCache;
import com.vallenix.android.common.util.FileUtils;

import java.io.File;

public class KeynoteLocalCache extends FbLocalCache {
    private static volatile KeynoteLocalCache me;

    private KeynoteLocalCache() {
        // Runs once, because getInstance builds only one instance, so later callers can rely on
        // the folder existing.
        FileUtils.mkdirIfNeed(keynoteFileDir());
    }

    public static KeynoteLocalCache getInstance() {
        if (me == null) {
            synchronized (KeynoteLocalCache.class) {
                if (me == null) {
                    me = new KeynoteLocalCache();
                }
            }
        }
        return me;
    }

    public File keynoteFile(int courseId, int keynoteId) {
        String fileName = keynoteFileName(courseId, keynoteId);
        return new File(keynoteFileDir(), fileName);
    }

    public String keynoteFileName(int courseId, int keynoteId) {
        // Course 12 with keynote 345 gives "12_345.pdf".
        return courseId + "_" + keynoteId + ".pdf";
    }

    public File keynoteFileDir() {
        return new File(getSubDir(), "pdf");
    }

    @Override
    protected String subDirName() {
        return "keynote";
    }

    /**
     * Reports the cache to the base class as not user-related, so the path does not depend on
     * which user is logged in.
     */
    @Override
    protected boolean isUserRelated() {
        return false;
    }

}
