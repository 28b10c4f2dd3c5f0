/*
 * Passes the course id and question ids to QuestionLogic.syncQuestionMeta, throttled by
 * DataSynchronizer to once per 30 minutes per instance.
 */
package com.vallenix.android.uni.synchronize;

import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.uni.logic.QuestionLogic;

public class QuestionMetaSyncer extends DataSynchronizer<int[]> {

    private long lastSyncTime = 0;

    /**
     * 30 * 60 * 1000 = 1,800,000 ms.
     */
    private static final long DEFAULT_INTERVAL = 30 * 60 * 1000;

    @Override
    protected void doSynchronize(int courseId, int[] questionIds, FbContextDelegate delegate) {
        QuestionLogic.getInstance().syncQuestionMeta(courseId, questionIds, delegate);
    }

    @Override
    protected long checkInterval() {
        return DEFAULT_INTERVAL;
    }
}
