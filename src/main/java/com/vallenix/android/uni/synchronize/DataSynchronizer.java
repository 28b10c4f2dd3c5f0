/*
 * Throttles a synchronisation: checkSync calls the subclass's doSynchronize on the first call,
 * then only once more than checkInterval() milliseconds have passed since the last run by this
 * instance.
 */
package com.vallenix.android.uni.synchronize;

import com.vallenix.android.common.delegate.context.FbContextDelegate;

public abstract class DataSynchronizer<T> {
    private long lastSyncTime = 0;

    protected abstract void doSynchronize(int courseId, T dataIds, FbContextDelegate delegate);

    protected abstract long checkInterval();

    public void checkSync(int courseId, T dataIds, FbContextDelegate delegate) {
        long current = System.currentTimeMillis();
        // With a 30-minute interval, a call 20 minutes after a run is skipped, and lastSyncTime
        // keeps the earlier time.
        if (lastSyncTime == 0 || current - lastSyncTime > checkInterval()) {
            doSynchronize(courseId, dataIds, delegate);
            lastSyncTime = current;
        }
    }
}
