/*
 * Shows an exercise report and wires its report button and share actions to pluggable delegates.
 * Once the activity is created, render pulls the report from an ExerciseReportFragmentDelegate and
 * hands it to the ReportButton, whose clicks are forwarded back to that same delegate. The
 * delegate must be set first, through setDelegate or the delegate's delegate(fragment) call.
 * Sharing opens a ShareDialogFragment whose choices run through a lazily built ShareAgent, and
 * subclasses provide the share-info API and the image URL. onDestroy clears the agent's images and
 * drops the agent.
 */
package com.vallenix.android.uni.fragment.base;

import android.os.Bundle;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.logic.ExerciseWrapper;
import com.vallenix.android.uni.ui.question.AnswerItem;
import com.vallenix.android.uni.ui.report.ReportButton;
import com.vallenix.android.uni.util.ShareAgent;

public abstract class BaseExerciseReportFragment
        extends BaseReportFragment<ExerciseReport> {

    @ViewId(R.id.report_button)
    protected ReportButton reportButton;

    /**
     * Supplies the report and receives button clicks. It must be non-null before
     * onActivityCreated, because render dereferences it.
     */
    protected ExerciseReportFragmentDelegate delegate;
    protected ShareDialogFragment.ShareDialogDelegate shareDialogDelegate;

    /**
     * Created on first use by getShareAgent and released in onDestroy.
     */
    private ShareAgent shareAgent;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The agent exists only after getShareAgent has been called, so cleanup is skipped
        // otherwise. Nulling it lets a later getShareAgent call build a fresh agent.
        if (shareAgent != null) {
            shareAgent.clearImages();
            shareAgent = null;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Renders right after the superclass setup, using whatever report the delegate returns at
        // this moment.
        render();
    }

    /**********************************
     * 渲染
     **********************************/

    protected void render() {
        render(delegate.getReport());
    }

    @Override
    protected void render(ExerciseReport report) {
        // Stores the report in the inherited field before the button is wired and rendered.
        this.report = report;
        reportButtonDelegate.delegate(reportButton);
        reportButton.render(report);
    }

    /**********************************
     * 分享
     **********************************/

    protected void onShareClick() {
        // Opens the share dialog with the cached delegate, so every opening reuses one delegate
        // and, through it, one ShareAgent.
        mContextDelegate
                .showFragment(ShareDialogFragment.class)
                .setDelegate(getShareDialogDelegate());
    }

    protected ShareAgent getShareAgent() {
        if (shareAgent == null) {
            // The anonymous subclass routes the agent's two hooks back to this fragment's abstract
            // methods. Subclasses customize sharing without subclassing ShareAgent.
            shareAgent = new ShareAgent() {
                @Override
                protected GetShareInfoApi buildGetShareInfoApi() {
                    return BaseExerciseReportFragment.this.buildGetShareInfoApi();
                }

                @Override
                protected String getShareImageUrl(ShareInfo data) {
                    return BaseExerciseReportFragment.this.getShareImageUrl(data);
                }
            };
        }
        return shareAgent;
    }

    protected abstract GetShareInfoApi buildGetShareInfoApi();

    protected abstract String getShareImageUrl(ShareInfo data);

    protected ShareDialogFragment.ShareDialogDelegate getShareDialogDelegate() {
        if (shareDialogDelegate == null) {
            // Each share target calls getShareAgent() at click time, so the agent is built on the
            // first share and reused until onDestroy.
            shareDialogDelegate = new ShareDialogFragment.ShareDialogDelegate() {
                @Override
                public void onWeChatSessionClick() {
                    getShareAgent().shareWithWeChatSession(getFbActivity());
                }

                @Override
                public void onWeChatTimelineClick() {
                    getShareAgent().shareWithWeChatTimeline(getFbActivity());
                }

                @Override
                public void onWeiboShareClick(String targetPkg, String targetActivity) {
                    getShareAgent().shareWithWeibo(getFbActivity(), targetPkg, targetActivity);
                }

                @Override
                public void onOtherShareClick(String targetPkg, String targetActivity) {
                    getShareAgent().shareWithOther(getFbActivity(), targetPkg, targetActivity);
                }
            };
        }
        return shareDialogDelegate;
    }


    /**
     * Provides report, exercise and answer data and handles navigation clicks. A concrete instance
     * attaches itself to a fragment with delegate(fragment).
     */
    public abstract static class ExerciseReportFragmentDelegate {

        public abstract ExerciseReport getReport();
        public abstract Exercise getExercise();
        public abstract ExerciseWrapper getExerciseWrapper();

        public abstract void onButtonWrongSolutionClick();
        public abstract void onKeypointExtendClick();
        public abstract void onButtonAllSolutionClick();

        public abstract void onQuestionClick(int index);

        public abstract AnswerItem.AnswerItemData getAnswerItemData(int questionIndex);

        public void delegate(BaseExerciseReportFragment fragment) {
            fragment.setDelegate(this);
        }
    }

    /**
     * Forwards the three ReportButton clicks to the delegate field. The field is read at click
     * time, so a delegate set later still receives them.
     */
    private ReportButton.ReportButtonDelegate reportButtonDelegate
            = new ReportButton.ReportButtonDelegate() {
        @Override
        public void onWrongSolutionClick() {
            delegate.onButtonWrongSolutionClick();
        }

        @Override
        public void onKeypointExtendClick() {
            delegate.onKeypointExtendClick();
        }

        @Override
        public void onAllSolutionClick() {
            delegate.onButtonAllSolutionClick();
        }
    };

    public void setDelegate(ExerciseReportFragmentDelegate d) {
        this.delegate = d;
    }

}
