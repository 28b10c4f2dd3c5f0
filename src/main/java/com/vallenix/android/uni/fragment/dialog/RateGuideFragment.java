/*
 * Decides when to prompt the user to rate or share the app, from counters kept in KVStore, and
 * runs the prompt's three buttons. Callers bump the video-play and question counters through the
 * static helpers and call shouldShow; the thresholds grow with each cancel and the prompt stops
 * for good after a rating or the second cancel. Rating tries
 * RateDialogFragment.goRateIfVendorMatch and falls back to showing RateDialogFragment. Sharing
 * opens ShareDialogFragment with shareDelegate, which builds a ShareInfo per target and stores it
 * in shareAgent right before asking shareAgent to share, so the agent always returns the info for
 * the current click.
 */
package com.vallenix.android.uni.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.datasource.KVStore;
import com.vallenix.android.uni.util.ShareAgent;
import com.umeng.analytics.MobclickAgent;

public class RateGuideFragment extends FbDialogFragment implements View.OnClickListener {

    /**
     * Base count of either activity alone that triggers the prompt; shouldShow multiplies it by
     * cancelCount + 1.
     */
    private static final int SHOW_SINGLE_COUNT_LIMIT = 5;
    /**
     * Base count that both activities must reach together; scaled the same way.
     */
    private static final int SHOW_COMPOSE_COUNT_LIMIT =  3;
    /**
     * Once this many cancels are recorded shouldShow always returns false.
     */
    private static final int CANCEL_MAX_COUNT = 2;

    @ViewId(R.id.cancel)
    View cancelView;

    @ViewId(R.id.rate)
    View rateView;

    @ViewId(R.id.share)
    View shareView;

    @ViewId(R.id.title)
    TextView titleView;

    /**
     * Each callback logs an analytics event, fills a fresh ShareInfo from string resources and the
     * download page URL, and must call setShareInfo before the share call because shareAgent
     * returns that stored info.
     */
    private ShareDialogFragment.ShareDialogDelegate shareDelegate = new ShareDialogFragment.ShareDialogDelegate() {
        @Override
        public void onWeChatSessionClick() {
            MobclickAgent.onEvent(getActivity(), "share_app_wechat");
            FbActivity currActivity = UniRuntime.getInstance().getCurrentActivity();
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setTitle(currActivity.getString(R.string.app_name));
            // The session share uses the app name as title and the formatted share description as
            // body.
            shareInfo.setDescription(currActivity.getString(R.string.share_description, currActivity.getString(R.string.exam_name)));
            shareInfo.setJumpUrl(CourseSetUrl.downloadPageUrl());
            shareAgent.setShareInfo(shareInfo);
            shareAgent.shareWithWeChatSession(UniRuntime.getInstance().getCurrentActivity());
        }

        @Override
        public void onWeChatTimelineClick() {
            MobclickAgent.onEvent(getActivity(), "share_app_wechat_timeline");
            FbActivity currActivity = UniRuntime.getInstance().getCurrentActivity();
            ShareInfo shareInfo = new ShareInfo();
            // The timeline share puts the description in the title and sets no separate
            // description.
            shareInfo.setTitle(currActivity.getString(R.string.share_description, currActivity.getString(R.string.exam_name)));
            shareInfo.setJumpUrl(CourseSetUrl.downloadPageUrl());
            shareAgent.setShareInfo(shareInfo);
            shareAgent.shareWithWeChatTimeline(currActivity);
        }

        @Override
        public void onWeiboShareClick(String targetPkg, String targetActivity) {
            MobclickAgent.onEvent(getActivity(), "share_app_weibo");
            FbActivity currActivity = UniRuntime.getInstance().getCurrentActivity();
            ShareInfo shareInfo = new ShareInfo();
            // Text-only targets get the description with the download URL appended directly, with
            // no separator.
            shareInfo.setText(currActivity.getString(R.string.share_description, currActivity.getString(R.string.exam_name)) + CourseSetUrl.downloadPageUrl());
            shareAgent.setShareInfo(shareInfo);
            shareAgent.shareWithWeibo(UniRuntime.getInstance().getCurrentActivity(), targetPkg, targetActivity);
        }

        @Override
        public void onOtherShareClick(String targetPkg, String targetActivity) {
            MobclickAgent.onEvent(getActivity(), "share_app_other");
            FbActivity currActivity = UniRuntime.getInstance().getCurrentActivity();
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setText(currActivity.getString(R.string.share_description, currActivity.getString(R.string.exam_name)) + CourseSetUrl.downloadPageUrl());
            shareAgent.setShareInfo(shareInfo);
            shareAgent.shareWithOther(UniRuntime.getInstance().getCurrentActivity(), targetPkg, targetActivity);
        }
    };

    /**
     * An anonymous agent whose info comes only from setShareInfo, with no remote share-info
     * request and no share image.
     */
    private ShareAgent shareAgent = new ShareAgent() {
        @Override
        public ShareInfo getShareInfo(FbActivity activity) {
            // the info set through setShareInfo by the delegate
            return shareInfo;
        }

        @Override
        protected GetShareInfoApi buildGetShareInfoApi() {
            return null;
        }

        @Override
        protected String getShareImageUrl(ShareInfo shareInfo) {
            return null;
        }
    };


    @Override
    protected Dialog innerCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getFbActivity(), android.R.style.Theme_Translucent_NoTitleBar);
        View view = LayoutInflater.from(getFbActivity()).inflate(R.layout.dialog_rate_guild, null);
        dialog.setContentView(view);
        // Both the dialog and the fragment are made non-cancelable, so back and outside touches do
        // not close it and the user must pick one of the three buttons.
        dialog.setCancelable(false);
        setCancelable(false);
        return dialog;
    }

    @Override
    protected void afterViewsInflate(Dialog dialog) {
        super.afterViewsInflate(dialog);
        // The title is formatted with the app name at bind time.
        titleView.setText(getString(R.string.rate_guide_title, getString(R.string.app_name)));
        rateView.setOnClickListener(this);
        shareView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
    }

    /**
     * Example with cancelCount 1: singleLimit = 10 and composeLimit = 6, so 10 video plays, 10
     * questions, or at least 6 of each shows the prompt; any rating ever recorded hides it.
     */
    public static boolean shouldShow() {
        if (getRateCount() > 0) {
            return false;
        }

        int cancelCount = getCancelCount();
        if (cancelCount >= CANCEL_MAX_COUNT) {
            return false;
        }

        int singleLimit = SHOW_SINGLE_COUNT_LIMIT * (cancelCount + 1);
        int composeLimit = SHOW_COMPOSE_COUNT_LIMIT * (cancelCount + 1);
        // The single-activity checks run first; the combined check only matters when neither
        // counter alone reaches singleLimit.
        if (getVideoPlayCount() >= singleLimit) {
            return true;
        }

        if (getQuestionCount() >= singleLimit) {
            return true;
        }

        if (getVideoPlayCount() >= composeLimit && getQuestionCount() >= composeLimit) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // The guide is dismissed before the next dialog or screen is opened, so the two are never
        // shown together.
        dismiss();
        switch (view.getId()) {
            case R.id.rate:
                MobclickAgent.onEvent(getActivity(), "android_evaluation");
                // Recording the rate click first makes getRateCount positive, so shouldShow
                // returns false from then on whichever store path follows.
                increaseRateCount();
                // When the vendor's own store is not installed, the user picks from the store list
                // dialog instead.
                if (!RateDialogFragment.goRateIfVendorMatch(getActivity())) {
                    mContextDelegate.showDialog(RateDialogFragment.class);
                }
                break;

            case R.id.share:
                MobclickAgent.onEvent(getActivity(), "android_share");
                increaseShareCount();
                // Both activity counters restart at zero, so the prompt needs a fresh run of plays
                // or questions before it can show again.
                clearQuestinCount();
                clearVideoPlayCount();
                mContextDelegate.showFragment(ShareDialogFragment.class).setDelegate(shareDelegate);
                break;

            case R.id.cancel:
                MobclickAgent.onEvent(getActivity(), "android_next_time");
                // A higher cancel count raises both thresholds for the next prompt and, at
                // CANCEL_MAX_COUNT, stops it entirely.
                increaseCancelCount();
                clearQuestinCount();
                clearVideoPlayCount();
                dismiss();
                break;
        }
    }

    @Override
    protected void onCancel() {
        super.onCancel();
        increaseCancelCount();
    }

    public static void clearVideoPlayCount() {
        // Clearing writes 0 under the suffixed key instead of removing it, so getVideoPlayCount
        // reads 0 afterwards.
        KVStore.getInstance().set(composeKey("video.play.count"), 0);
    }

    public static void clearQuestinCount() {
        KVStore.getInstance().set(composeKey("question.succ.count"), 0);
    }

    public static void increaseVideoPlayCount() {
        KVStore.getInstance().increase(composeKey("video.play.count"));
    }

    public static void increaseQuestionCount() {
        KVStore.getInstance().increase(composeKey("question.succ.count"));
    }

    public static void increaseRateCount() {
        KVStore.getInstance().increase(composeKey("rate.count"));
    }

    public static void increaseShareCount() {
        KVStore.getInstance().increase(composeKey("share.count"));
    }

    public static void increaseCancelCount() {
        KVStore.getInstance().increase(composeKey("guide.rate.cancel.count"));
    }

    public static int getVideoPlayCount() {
        return KVStore.getInstance().getInt(composeKey("video.play.count"));
    }

    public static int getQuestionCount() {
        return KVStore.getInstance().getInt(composeKey("question.succ.count"));
    }

    public static int getShareCount() {
        return KVStore.getInstance().getInt(composeKey("share.count"));
    }

    public static int getRateCount() {
        return KVStore.getInstance().getInt(composeKey("rate.count"));
    }

    public static int getCancelCount() {
        return KVStore.getInstance().getInt(composeKey("guide.rate.cancel.count"));
    }

    /**
     * Every counter key gets the same fixed suffix, so all reads, writes and clears in this class
     * share one key space.
     */
    private static String composeKey(String key) {
        return key + "_1.0.0";
    }
}
