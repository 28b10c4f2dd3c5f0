/*
 * Reads and writes keynote page images in the local image cache. Each image is keyed by the
 * course's keynote URL plus the page index. Both getKeynote and saveKeynote build that key through
 * keynotePageUrl, so a page saved under given ids is found again under the same ids. The class is
 * a lazily created singleton that holds no state.
 */
package com.vallenix.truman.logic;

import android.graphics.Bitmap;

import com.vallenix.android.common.dataSource.localcache.FbImageLocalCache;
import com.vallenix.android.uni.logic.BaseLogic;
import com.vallenix.truman.constant.CourseUrl;
import com.vallenix.truman.datasource.ImageLocalCache;

import java.io.IOException;

public class KeynoteLogic extends BaseLogic {
    private static volatile KeynoteLogic me;

    private KeynoteLogic() {
    }

    public static KeynoteLogic getInstance() {
        if (me == null) {
            synchronized (KeynoteLogic.class) {
                if (me == null) {
                    me = new KeynoteLogic();
                }
            }
        }
        return me;
    }

    public Bitmap getKeynote(int courseId, int keynoteId, int pageIndex) {
        ImageLocalCache imageLocalCache = ImageLocalCache.getInstance();
        // FbImageLocalCache.MAX_SIZE is cast to int before it is passed as the size limit.
        return imageLocalCache.getImage(keynotePageUrl(courseId, keynoteId, pageIndex), (int) FbImageLocalCache.MAX_SIZE);
    }

    public void saveKeynote(int courseId, int keynoteId, int pageIndex, Bitmap bitmap) {
        String pageUrl = keynotePageUrl(courseId, keynoteId, pageIndex);
        ImageLocalCache imageLocalCache = ImageLocalCache.getInstance();
        try {
            imageLocalCache.saveImage(pageUrl, bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private String keynotePageUrl(int courseId, int keynoteId, int pageIndex) {
        // For example, page 3 gives the keynoteUrl(courseId, keynoteId) result followed by "/3".
        return CourseUrl.keynoteUrl(courseId, keynoteId) + "/" + pageIndex;
    }
}
