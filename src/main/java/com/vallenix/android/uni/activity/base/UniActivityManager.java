/*
 * Process-wide registry of activities held through weak references, so tracking them does not keep
 * them alive. add appends an entry. check and isEmpty first prune entries that are null, already
 * collected, or whose activity reports it is stopped, so isEmpty tells whether any registered
 * activity is still not stopped.
 */
package com.vallenix.android.uni.activity.base;

import com.vallenix.android.common.util.CollectionUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 跟踪Activity的开启和关闭。
 * 
 */
public class UniActivityManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile UniActivityManager me;
    public final List<WeakReference<BaseActivity>> activities = new ArrayList<WeakReference<BaseActivity>>();

    public static UniActivityManager getInstance() {
        if (me == null) {
            synchronized (UniActivityManager.class) {
                if (me == null) {
                    me = new UniActivityManager();
                }
            }
        }
        return me;
    }

    public void add(BaseActivity activity) {
        activities.add(new WeakReference<BaseActivity>(activity));
    }

    public void check() {
        removeStopped();
    }

    public boolean isEmpty() {
        removeStopped();
        return CollectionUtils.isEmpty(activities);
    }

    /**
     * Pruning is permanent: a removed activity is tracked again only if add is called for it
     * again.
     */
    private void removeStopped() {
        for (int i = 0; i < activities.size(); i++) {
            WeakReference<BaseActivity> activityRef = activities.get(i);
            if (activityRef == null) {
                // The i-- after each removal keeps the index on the element that shifted into slot
                // i; without it, that element would be skipped.
                activities.remove(i);
                i--;
                continue;
            }
            BaseActivity activity = activityRef.get();
            if (activity == null) {
                activities.remove(i);
                i--;
                continue;
            }
            if (activity.isStopped()) {
                activities.remove(i);
                i--;
                continue;
            }
        }
    }
}
