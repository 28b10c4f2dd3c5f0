/*
 * Singleton that reads and writes a browse progress value keyed by course, phase and point. Both
 * calls are delegated to the database store's browse progress table.
 */
package com.vallenix.android.uni.logic;

public class BrowseLogic extends BaseLogic {
    private static volatile BrowseLogic instance;

    /**
     * Private, so that instances are created only through getInstance.
     */
    private BrowseLogic() {
        super();
    }

    /**
     * Double-checked locking on the volatile field creates the single instance lazily on the first
     * call.
     */
    public static BrowseLogic getInstance() {
        if (instance == null) {
            synchronized (BrowseLogic.class) {
                if (instance == null) {
                    instance = new BrowseLogic();
                }
            }
        }
        return instance;
    }

    public int getProgress(int courseId, String phase, int pointId) {
        return getDbStore().getBrowseProgressTable().getProgress(courseId, phase, pointId);
    }

    public void setProgress(int courseId, String phase, int pointId, int progress) {
        getDbStore().getBrowseProgressTable().setProgress(courseId, phase, pointId, progress);
    }
}
