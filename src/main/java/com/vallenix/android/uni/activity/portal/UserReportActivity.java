/*
 * Shows the user's ability report for the current course. A report cached on the device is read at
 * creation and handed to a loader callback, which can return it through getData or fetch one
 * through innerLoadData. The loaded report is then rendered into the forecast view, the timestamp
 * line, the share bar and an optional header tip. When a cached report exists, its meta
 * information is also requested, merged into the held report object and saved back locally.
 * Sharing runs from the report bar's share button to a share dialog, and every channel goes
 * through one lazily built share agent that onDestroy releases.
 */
package com.vallenix.android.uni.activity.portal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.loader.FbLoaderCallback;
import com.vallenix.android.common.ui.magic.IMagicView;
import com.vallenix.android.common.ui.magic.MagicScrollView;
import com.vallenix.android.common.util.DateUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.api.portal.GetSimpleUserReportMetaApi;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.data.course.CourseWithConfig;
import com.vallenix.android.uni.data.profile.Quiz;
import com.vallenix.android.uni.data.protal.SimpleUserReport;
import com.vallenix.android.uni.data.protal.SimpleUserReportMeta;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.logic.CourseLogic;
import com.vallenix.android.uni.ui.HeaderTipView;
import com.vallenix.android.uni.ui.bar.ReportBar;
import com.vallenix.android.uni.ui.report.UserReportForecastView;
import com.vallenix.android.uni.util.ShareAgent;
import com.vallenix.android.uni.util.UniUtils;

public class UserReportActivity extends BaseCourseActivity {

    @ViewId(R.id.user_report_forecast_view)
    private UserReportForecastView forecastView;
    @ViewId(R.id.magic_scroll_view)
    private MagicScrollView scrollView;
    @ViewId(R.id.text_timestamp)
    private TextView timestampView;
    @ViewId(R.id.header_tip_view)
    private HeaderTipView headerTipView;
    @ViewId(R.id.report_bar)
    private ReportBar reportBar;

    /**
     * The report is shared by the loader callback (getData and saveData), render and the meta
     * request. It is null until a local copy is found or the loader saves one.
     */
    private SimpleUserReport report;

    /**
     * The agent is created on first use by getShareAgent and is cleared and nulled in onDestroy.
     */
    private ShareAgent shareAgent;

    /**
     * This empty subclass gives the loader's progress dialog its own class key, so showDialog and
     * dismissDialog through mContextDelegate can address it.
     */
    public static class LoadingDataDialog extends ProgressDialogFragment {
    }

    /**
     * render binds this delegate to the bar through delegate(reportBar). A share click logs a
     * statistics event and then opens the share dialog.
     */
    private ReportBar.ReportBarDelegate reportBarDelegate = new ReportBar.ReportBarDelegate() {

        @Override
        public void onShareClick() {
            getStatistics().logButtonClick("能力评估页", "报告分享");
            // The dialog returned by showFragment gets shareDialogDelegate, so the channel the
            // user picks reaches getShareAgent.
            mContextDelegate.showFragment(ShareDialogFragment.class).setDelegate(shareDialogDelegate);
        }
    };

    /**
     * Each channel calls getShareAgent, so the first choice creates the agent that fetches share
     * info for this course's report.
     */
    private ShareDialogFragment.ShareDialogDelegate shareDialogDelegate = new ShareDialogFragment.ShareDialogDelegate() {
        @Override
        public void onWeChatSessionClick() {
            getShareAgent().shareWithWeChatSession(getActivity());
        }

        @Override
        public void onWeChatTimelineClick() {
            getShareAgent().shareWithWeChatTimeline(getActivity());
        }

        @Override
        public void onWeiboShareClick(String pkg, String cls) {
            getShareAgent().shareWithWeibo(getActivity(), pkg, cls);
        }

        @Override
        public void onOtherShareClick(String pkg, String cls) {
            getShareAgent().shareWithOther(getActivity(), pkg, cls);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        // The cached report is read before initLoader so that getData can already return it to the
        // loader.
        report = getQuestionLogic().getUserReportFromLocal(getCourseId());

        initLoader(savedInstanceState);

        // 有本地报告时再拉取 meta 信息更新并保存
        if (report != null) {
            loadReportMeta();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The agent exists only if a share channel was used. Its images are cleared before the
        // reference is dropped.
        if (shareAgent != null) {
            shareAgent.clearImages();
            shareAgent = null;
        }
    }

    private void initView() {
        // Each magic view of the forecast view is registered with the scroll view so that scroll
        // changes reach it. This must happen before render calls notifyScrollChanged.
        for (IMagicView magicView : forecastView.getMagics()) {
            scrollView.addMagic(magicView);
        }
    }

    private void initLoader(Bundle savedInstanceState) {
        // Loader id 7 ties this callback to the activity's loader manager. The progress callbacks
        // show and hide LoadingDataDialog whatever the load result.
        getSupportLoaderManager().initLoader(7, savedInstanceState,
                new FbLoaderCallback<SimpleUserReport>() {
                    @Override
                    protected FbContextDelegate getContextDelegate() {
                        return mContextDelegate;
                    }

                    @Override
                    protected Class<? extends FbDialogFragment> getDialogClass() {
                        return null;
                    }

                    @Override
                    protected void onShowProgress() {
                        mContextDelegate.showDialog(LoadingDataDialog.class);
                    }

                    @Override
                    protected void onDismissProgress(boolean result) {
                        mContextDelegate.dismissDialog(LoadingDataDialog.class);
                    }

                    @Override
                    protected SimpleUserReport getData() {
                        return report;
                    }

                    @Override
                    protected SimpleUserReport innerLoadData() throws Exception {
                        // This fetches a fresh report for the course. Any exception it throws is
                        // left to FbLoaderCallback.
                        return getQuestionLogic().getUserReport(getCourseId());
                    }

                    @Override
                    protected void saveData(SimpleUserReport obj) {
                        // Storing the result in the field means onLoaded renders the same object
                        // that the meta request later updates.
                        report = obj;
                    }

                    @Override
                    protected void onLoaded() {
                        render(report);
                    }
                });
    }

    private void render(SimpleUserReport report) {
        // The first line holds the report's updated time. If the logged-in user has a quiz, a
        // second line naming the quiz is appended after a newline.
        String timestamp = getString(R.string.user_report_created_time, DateUtils.reportTime(report.getUpdatedTime()));
        Quiz quiz = getUserLogic().getLoginUser().getQuiz();
        if (quiz != null) {
            timestamp += "\n" + getString(R.string.user_report_quiz_range, quiz.getName());
        }
        timestampView.setText(timestamp);
        // The share button is shown only when the report has a forecast score.
        reportBar.showShareButton(report.hasForcastScore());
        reportBarDelegate.delegate(reportBar);
        forecastView.render(report);

        showHeaderTipIfNeeded();
        // Posting defers this step until after layout, when headerTipView has a real height. If
        // the tip is visible, the view scrolls down by exactly that height, so the tip starts just
        // above the top. Otherwise notifyScrollChanged lets the magic views update for the current
        // position.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                if (headerTipView.getVisibility() == View.VISIBLE) {
                    scrollView.scrollTo(0, headerTipView.getHeight());
                } else {
                    scrollView.notifyScrollChanged();
                }
            }
        });
    }

    private void showHeaderTipIfNeeded() {
        boolean show = AppConfig.getInstance().getConfig().getTipConfig().isShowReportTip();
        Quiz quiz = getUserLogic().getLoginUser().getQuiz();
        // The tip needs the config flag, a quiz and a non-zero quiz id. Even then it is hidden
        // when the formatted tip text is empty.
        show = show && (quiz != null && quiz.getId() != 0);
        if (!show) {
            headerTipView.setVisibility(View.GONE);
        } else {
            // The quiz's course is looked up by the quiz id together with the current course id.
            CourseWithConfig course = CourseLogic.getInstance().getQuizCourse(quiz.getId(), getCourseId());
            String tipText = UniUtils.formatReportQuizTip(getActivity(), quiz, course);
            if (TextUtils.isEmpty(tipText)) {
                headerTipView.setVisibility(View.GONE);
            } else {
                headerTipView.render(tipText);
                headerTipView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A NotLoginException raised while building or calling the request is only logged, and the
     * cached report stays as it was.
     */
    private void loadReportMeta() {
        try {
            new GetSimpleUserReportMetaApi(getCourseId(), getUserLogic().getUserId()) {
                @Override
                protected void afterDecode(SimpleUserReportMeta userReportMeta) {
                    super.afterDecode(userReportMeta);
                    // The meta is merged into whatever object the field holds when decoding
                    // finishes. If the loader's saveData has replaced the cached report by then,
                    // the new object receives the meta and is saved.
                    if (report != null) {
                        report.set(userReportMeta);
                        getQuestionLogic().saveUserReport(getCourseId(), report);
                    }
                }
            }.call(getActivity());
        } catch (NotLoginException e) {
            L.e(this, e);
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        // The timestamp view gets its background and text colours from the theme plugin, chained
        // on one call.
        getThemePlugin().applyBackgroundColor(timestampView, R.color.bg_report_timestamp)
                .applyTextColor(timestampView, R.color.text_report_timestamp);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_user_report;
    }

    private ShareAgent getShareAgent() {
        // The agent builds the user-report share-info request for this course. It derives the
        // share image URL from the course id and the sharedId of the returned ShareInfo.
        if (shareAgent == null) {
            shareAgent = new ShareAgent() {
                @Override
                protected GetShareInfoApi buildGetShareInfoApi() {
                    return GetShareInfoApi.newGetUserReportShareInfoApi(getCourseId());
                }

                @Override
                protected String getShareImageUrl(ShareInfo shareInfo) {
                    return CourseUrl.getShareReportImageUrl(getCourseId(), shareInfo.getSharedId());
                }
            };
        }
        return shareAgent;
    }
}
