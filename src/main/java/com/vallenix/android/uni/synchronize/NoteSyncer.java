/*
 * Passes the course id and note ids to QuestionLogic.syncNote; a zero interval lets
 * DataSynchronizer run it on any call made at least one millisecond after the last.
 */
package com.vallenix.android.uni.synchronize;

import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.uni.logic.QuestionLogic;

public class NoteSyncer extends DataSynchronizer<int[]> {

    @Override
    protected void doSynchronize(int courseId, int[] dataIds, FbContextDelegate delegate) {
        QuestionLogic.getInstance().syncNote(courseId, dataIds, delegate);
    }

    @Override
    protected long checkInterval() {
        return 0;
    }
}
