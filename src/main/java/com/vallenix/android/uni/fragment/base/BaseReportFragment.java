package com.vallenix.android.uni.fragment.base;

import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;

/**
 * A fragment that shows a report; render draws the given report.
 */
public abstract class BaseReportFragment<R> extends BaseCourseFragment {

    protected R report;

    protected abstract void render(R report);

    /**
     * Shown while the report loads; cancelling it leaves the report screen.
     */
    public static class LoadingReportDialog extends ProgressDialogFragment {
    }
}
