/*
 * Passes the course id and ids to QuestionLogic.syncCollects, throttled by DataSynchronizer to
 * once per 30 minutes per instance.
 */
package com.vallenix.android.uni.synchronize;

import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.uni.logic.QuestionLogic;

public class QuestionCollectSyncer extends DataSynchronizer<int[]> {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, computed in int and widened to long.
     */
    private static final long DEFAULT_INTERVAL = 30 * 60 * 1000;

    @Override
    protected void doSynchronize(int courseId, int[] dataIds, FbContextDelegate delegate) {
        QuestionLogic.getInstance().syncCollects(courseId, dataIds, delegate);
    }

    @Override
    protected long checkInterval() {
        return DEFAULT_INTERVAL;
    }
}
