/*
 * Shows the result report of a submitted exercise. onCreate reads the exercise id and source from
 * the intent, fills questionTypes, exercise and report from local storage overlaid by any saved
 * instance state, then starts a loader that fetches all three again and, once loaded, adds a
 * report fragment chosen by sheet type and app setting. The fragment pulls data and reports clicks
 * through reportDelegate, which builds per-question answer items and opens solution screens. When
 * launched from the exercise with a lottery card in the report, a scratch-card dialog is shown
 * after its image downloads, with sharing through a lazily built ShareAgent.
 */
package com.vallenix.android.uni.activity.question;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;

import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.exception.RequestAbortedException;
import com.vallenix.android.common.fragment.dialog.FbDialogFragment;
import com.vallenix.android.common.loader.FbLoaderCallback;
import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.base.BaseCourseActivity;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.report.AnswerReport;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.datasource.BitmapCache;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.fragment.ExerciseReportPaperFragment;
import com.vallenix.android.uni.fragment.ExerciseReportQuickFragment;
import com.vallenix.android.uni.fragment.GZExerciseReportFragment;
import com.vallenix.android.uni.fragment.base.BaseExerciseReportFragment;
import com.vallenix.android.uni.fragment.base.BaseReportFragment;
import com.vallenix.android.uni.fragment.dialog.ShareDialogFragment;
import com.vallenix.android.uni.logic.ExerciseWrapper;
import com.vallenix.android.uni.lotterycard.LotteryCard;
import com.vallenix.android.uni.lotterycard.LotteryCardDialog;
import com.vallenix.android.uni.lotterycard.LotteryGiveupApi;
import com.vallenix.android.uni.ui.question.AnswerItem;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.ExerciseUtils;
import com.vallenix.android.uni.util.QuestionUtils;
import com.vallenix.android.uni.util.ShareAgent;
import com.vallenix.android.uni.util.UniAnswerUtils;

public class ReportActivity extends BaseCourseActivity implements BroadcastConfig.BroadcastCallback {
    protected int exerciseId;
    protected ExerciseReport report;
    private int[] questionTypes;
    private Exercise exercise;
    private AnswerItem.AnswerItemSolutionData[] answerItemDatas;
    private ExerciseWrapper exerciseWrapper;
    /**
     * Source code from the intent, -1 when absent, passed on unchanged to the solution screen.
     */
    private int from;

    protected ShareAgent shareAgent;
    /**
     * lotteryCardType and lotteryCardAwardId are set in dealLotteryCardDialog and read later by
     * the share agent to build its share-info request; types 1 and 2 give up on a failed image,
     * and any nonzero type gives up on an unscratched close.
     */
    private int lotteryCardAwardId;
    private int lotteryCardType;
    private String imageId;
    private LotteryCardDialog lotteryCardDialog;

    protected ShareDialogFragment.ShareDialogDelegate shareDialogDelegate;

    public static final int LOTTERY_CARD_IMAGE_COMPRESS_RATIO_DEFAULT = 5;
    public static final boolean LOTTERY_CARD_IMAGE_STRICT_DEFAULT = true;
    public static final int MAX_LOTTERY_CARD_IMAGE_HEIGHT_DEFAULT = 1024;
    public static final int MAX_LOTTERY_CARD_IMAGE_WIDTH_DEFAULT = 1024;
    /**
     * Set in onLoaded from the sheet type; it selects the fragment class and is passed with each
     * statistics event.
     */
    private boolean isPaper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(this, "enter report");

        exerciseId = getIntent().getIntExtra("exerciseId", 0);
        from = getIntent().getIntExtra("from", -1);
        // buildShareDelegate only creates the callback object kept in shareDialogDelegate, which
        // the share dialog receives once share info arrives.
        buildShareDelegate();

        // prepareData must run before initLoader, since getData in the loader callback reads the
        // fields prepareData sets.
        prepareData(savedInstanceState);
        initLoader(savedInstanceState);
    }

    /**
     * 准备源数据，用于生成Answer Item. 先从本地读取，再用保存的状态覆盖。
     * 
     * @param bundle
     */
    protected void prepareData(Bundle bundle) {
        questionTypes = getQuestionLogic().getExerciseQuestionTypeFromLocal(getCourseId(), exerciseId);
        exercise = getQuestionLogic().getSubmittedExerciseFromLocal(getCourseId(), exerciseId);
        report = getQuestionLogic().getExerciseReportFromLocal(getCourseId(), exerciseId);
        if (bundle != null) {
            if (bundle.containsKey("exercise")) {
                // A saved exercise that fails to parse closes the screen, while a failed report
                // parse only prints the error and keeps the locally read report.
                try {
                    exercise = JsonMapper.parseJsonObject(bundle.getString("exercise"), Exercise.class);
                } catch (Exception e) {
                    L.e(this, e);
                    finish();
                }
            }
            if (bundle.containsKey("exerciseReport")) {
                try {
                    report = JsonMapper.parseJsonObject(bundle.getString("exerciseReport"), ExerciseReport.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 检查prepareData是否成功，子类可做更详细的检测.
     */
    protected boolean isAllDataPrepared() {
        return questionTypes != null && exercise != null && report != null;
    }

    @Override
    public void onRestoreFragmentState(Fragment fragment, Bundle savedState) {
        super.onRestoreFragmentState(fragment, savedState);
        // A fragment recreated by the system from saved state does not pass through onLoaded, so
        // the activity's delegate is attached to it here.
        if (fragment instanceof BaseExerciseReportFragment) {
            reportDelegate.delegate((BaseExerciseReportFragment) fragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle toSave) {
        super.onSaveInstanceState(toSave);
        // The report is saved only when an exercise exists; both go in as JSON under the keys
        // prepareData reads.
        if (exercise != null) {
            toSave.putString("exercise", exercise.writeJson());
            if (report != null) {
                toSave.putString("exerciseReport", report.writeJson());
            }
        }
    }

    /**
     * 初始化，加载报告数据
     */
    private void initLoader(final Bundle bundle) {
        // Loader id 6 on the support loader manager; initLoader reconnects to an existing loader
        // with this id after recreation instead of starting a new one.
        getSupportLoaderManager().initLoader(6, bundle, new FbLoaderCallback<ExerciseReport>() {
            @Override
            protected ExerciseReport innerLoadData() throws Exception {
                // syncLoadData is an empty hook here that subclasses can fill, and it runs first
                // in the background load. Question types and exercise are written to the fields
                // directly, while the returned report reaches its field through saveData.
                syncLoadData();
                questionTypes = getQuestionLogic().getExerciseQuestionType(getCourseId(), exerciseId);
                exercise = getQuestionLogic().getSubmittedExercise(getCourseId(), exerciseId);
                return getQuestionLogic().getExerciseReport(getCourseId(), exerciseId);
            }

            @Override
            protected FbContextDelegate getContextDelegate() {
                return mContextDelegate;
            }

            @Override
            protected Class<? extends FbDialogFragment> getDialogClass() {
                return BaseReportFragment.LoadingReportDialog.class;
            }

            @Override
            protected void saveData(ExerciseReport data) {
                report = data;
            }

            @Override
            protected ExerciseReport getData() {
                // Yields the prepared report only when types, exercise and report are all present,
                // so partial local data counts as no data.
                return isAllDataPrepared() ? report : null;
            }

            @Override
            protected void onLoaded() {
                // 处理收到的抽奖消息
                dealLotteryCardDialog();
                // Looking up by the simple class name tag finds a fragment that survived
                // recreation; a new one is added only when none is found, which avoids stacking
                // two reports.
                BaseExerciseReportFragment reportFragment = (BaseExerciseReportFragment) getSupportFragmentManager()
                        .findFragmentByTag(BaseExerciseReportFragment.class.getSimpleName());
                // isPaper is set on every load, also for a restored fragment, and genReportFragment
                // reads it.
                int type = exercise.getSheet().getType();
                isPaper = ExerciseUtils.isPaperType(type);
                if (reportFragment == null) {
                    reportFragment = genReportFragment();
                    reportDelegate.delegate(reportFragment);
                    // 初始化报告
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(android.R.id.content, reportFragment, BaseExerciseReportFragment.class.getSimpleName());
                    // commitAllowingStateLoss lets the add go through even if the load finishes
                    // after state has been saved.
                    ft.commitAllowingStateLoss();
                }
            }

            public void onLoadFinished(Loader<ExerciseReport> loader, ExerciseReport data) {
                super.onLoadFinished(loader, data);
                // A null result is still rendered when a subclass returns true from
                // isRenderEmptyReport; onLoaded then runs with whatever exercise the fields hold.
                if (data == null && isRenderEmptyReport()) {
                    onLoaded();
                }
            };
        });
    }

    /**
     * Subclass hook; the base report does not render an empty load result from onLoadFinished.
     */
    protected boolean isRenderEmptyReport() {
        return false;
    }

    /**
     * Empty hook run at the start of the background load; subclasses can fetch extra data here.
     */
    protected void syncLoadData() {

    }

    /**
     * Order of checks: a paper sheet wins over the app-level middle or high school setting, and
     * everything else gets the quick report.
     */
    protected BaseExerciseReportFragment genReportFragment() {
        BaseExerciseReportFragment reportFragment;
        // 试卷报告
        if (isPaper) {
            reportFragment = new ExerciseReportPaperFragment();
        }
        else if (AppConfig.getInstance().isChuzhong() || AppConfig.getInstance().isGaozhong()) {
            reportFragment = new GZExerciseReportFragment();
        } else {
            reportFragment = new ExerciseReportQuickFragment();
        }
        return reportFragment;
    }

    private void dealLotteryCardDialog() {
        // Runs only when the intent carries from_exercise as true, so opening the report any other
        // way does not pop the card.
        if (getIntent().getBooleanExtra("from_exercise", false)) {// 自动弹出
            final LotteryCard lotteryCard = report.getLotteryCard();
            if (lotteryCard != null) {
                // 公共变量赋值
                lotteryCardType = report.getLotteryCard().getType();
                final String applyUrl = report.getLotteryCard().getApplyUrl();
                final String lotteryToken = report.getLotteryCard().getToken();
                lotteryCardAwardId = report.getLotteryCard().getAwardId();
                imageId = lotteryCard.getImageId();

                // The compressed image is fetched on a background thread, and the dialog is built
                // in onPostExecute on the main thread.
                final String imageCompressedUrl = ApeUrl.getLotteryCardCompressedUrl(imageId);
                new AsyncTask<Void, Void, BitmapDrawable>() {
                    protected BitmapDrawable doInBackground(Void[] params) {
                        try {
                            Bitmap bitmap = BitmapCache.getInstance().getBitmapFromRemoteUrl(imageCompressedUrl, true);
                            return new BitmapDrawable(getResources(), bitmap);
                        } catch (ApiException e) {
                            L.e("error: ", e);
                        } catch (RequestAbortedException e) {
                            L.e("error: ", e);
                        }
                        // Null on either caught failure, which onPostExecute treats as a failed
                        // image.
                        return null;
                    }

                    @Override
                    protected void onPostExecute(BitmapDrawable bitmapDrawable) {
                        super.onPostExecute(bitmapDrawable);
                        if (bitmapDrawable == null) {
                            // Example: type 1 with no image sends LotteryGiveupApi with the card's
                            // token and shows nothing; type 0 with no image just shows nothing.
                            if (lotteryCardType == 2
                                    || lotteryCardType == 1) {
                                // 图片加载为空,视为放弃.通知服务器.
                                new LotteryGiveupApi(getCourseId(), lotteryToken).call(ReportActivity.this.getActivity());
                            }
                        } else {
                            // Skips the dialog when the activity is already finishing, so it is
                            // not attached to a closing screen.
                            if (!ReportActivity.this.isFinishing()) {
                                lotteryCardDialog = LotteryCardDialog.create(ReportActivity.this, bitmapDrawable,
                                        lotteryCard, new LotteryCardDialog.ILotteryCardDialog() {

                                            public void onClose() {
                                                // 刮刮卡关闭的时候,如果没刮开,就算作放弃.通知服务器.
                                                if (lotteryCardType != 0
                                                        && !lotteryCardDialog.hasScraped()) {
                                                    new LotteryGiveupApi(getCourseId(), lotteryToken)
                                                            .call(getActivity());
                                                }
                                            }

                                            // Share info comes back through the agent's
                                            // onGetShareInfo, which sizes the share dialog from
                                            // this lottery dialog.
                                            public void onShare() {
                                                // for sharing
                                                getShareAgent().getShareInfoAsync(getActivity());
                                            }

                                            public void onAward() {
                                                // 去申请流程
                                                ActivityUtils.toLotteryCardApply(
                                                        getActivity(),
                                                        ActivityUtils.buildLotteryCardApplyBundle(CourseSetUrl
                                                                .lotteryApplyUrl(applyUrl)));
                                            }
                                        });
                                lotteryCardDialog.show();
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    /**
     * Each share target forwards to the same lazily built ShareAgent with the current activity.
     */
    protected void buildShareDelegate() {
        shareDialogDelegate = new ShareDialogFragment.ShareDialogDelegate() {

            public void onWeChatTimelineClick() {
                getShareAgent().shareWithWeChatTimeline(getActivity());
            }

            public void onWeChatSessionClick() {
                getShareAgent().shareWithWeChatSession(getActivity());
            }

            public void onWeiboShareClick(String targetPkg, String targetActivity) {
                getShareAgent().shareWithWeibo(getActivity(), targetPkg, targetActivity);
            }

            public void onOtherShareClick(String targetPkg, String targetActivity) {
                getShareAgent().shareWithOther(getActivity(), targetPkg, targetActivity);
            }

        };
    }

    /**
     * Built once and reused; its share-info API reads lotteryCardType and lotteryCardAwardId when
     * buildGetShareInfoApi is called, so dealLotteryCardDialog must have set them first.
     */
    protected ShareAgent getShareAgent() {
        if (shareAgent == null) {
            shareAgent = new ShareAgent() {

                protected GetShareInfoApi buildGetShareInfoApi() {
                    return GetShareInfoApi.newGetLotteryShareInfoApi(lotteryCardType, lotteryCardAwardId);
                }

                protected void onGetShareInfo(ShareInfo shareInfo) {
                    if (shareInfo != null) {
                        Bundle bundle = new Bundle();
                        // The share dialog copies the lottery dialog's content size and uses the
                        // stored status bar height as top margin, which needs lotteryCardDialog to
                        // exist, as it does when sharing starts from its onShare; a null shareInfo
                        // shows nothing.
                        bundle.putInt("dialog_width", lotteryCardDialog.getContentWidth());
                        bundle.putInt("dialog_height", lotteryCardDialog.getContentHeight());
                        bundle.putInt("dialog_margin_top", DataSource.getInstance()
                                .getPrefStore().getStatusBarHeight());
                        ShareDialogFragment fragment = mContextDelegate.innerShowFragmentDispiteExisting(
                                ShareDialogFragment.class, bundle);
                        fragment.setDelegate(shareDialogDelegate);
                    }
                };

                @Override
                protected String getShareImageUrl(ShareInfo shareInfo) {
                    // The shared image URL is derived from the id returned in the share info.
                    return ApeUrl.getLotteryCardUrl(shareInfo.getSharedId());
                }
            };
        }
        return shareAgent;
    }

    /**
     * type follows the report delegate: 0 opens all solutions and 1 the wrong-answer ones,
     * starting at questionIndex.
     */
    protected void toSolution(int courseId, int exerciseId, int questionIndex, int type, int from) {
        ActivityUtils.toSolution(this, getCourseId(), exerciseId, questionIndex, type, from);
    }

    /**
     * Items are built once on first use, but the marked flag is refreshed from the collect state
     * on every call.
     */
    private AnswerItem.AnswerItemSolutionData getAnswerData(int arrayIndex) {
        if (answerItemDatas == null) {
            buildAnswerItemDatas();
        }
        int questionId = getQuestionId(arrayIndex);
        boolean isCollected = getQuestionLogic().tryToGetCollect(getCourseId(), questionId);
        answerItemDatas[arrayIndex].setIsMarked(isCollected);
        return answerItemDatas[arrayIndex];
    }

    /**
     * Walks display positions 0..n-1, mapping each to its original question index, which indexes
     * both the answers array and questionTypes. Status codes: 11 for questions that take no
     * answer, 10 for unanswered or missing, 1 for correct, -1 for wrong. Example: position 0 maps
     * to original index 3, an answerable type, and answers[3] is correct, so item 0 gets index 3
     * and status 1.
     */
    private AnswerItem.AnswerItemSolutionData[] buildAnswerItemDatas() {
        int answerCount = getExerciseWrapper().getQuestionIds().length;
        AnswerReport[] answers = report.getAnswers();
        answerItemDatas = new AnswerItem.AnswerItemSolutionData[answerCount];
        for (int i = 0; i < answerCount; i++) {
            int questionIndex = getQuestionIndex(i);
            answerItemDatas[i] = new AnswerItem.AnswerItemSolutionData(questionIndex);
            int status = 11;
            if (QuestionUtils.isAnswerable(getQuestionType(i))) {
                AnswerReport answer = answers[questionIndex];
                if (answer == null || UniAnswerUtils.isStatusNoAnswer(answer.getStatus())) {
                    status = 10;
                } else if (answer.isCorrect()) {
                    status = 1;
                } else {
                    status = -1;
                }
            }
            answerItemDatas[i].setStatus(status);
        }
        return answerItemDatas;
    }

    private int getQuestionType(int arrayIndex) {
        // With no question types, every question counts as type 0.
        return ArrayUtils.isEmpty(questionTypes) ? 0 : questionTypes[getQuestionIndex(arrayIndex)];
    }

    private int getQuestionId(int arrayIndex) {
        return getExerciseWrapper().getQuestionIds()[arrayIndex];
    }

    private int getQuestionIndex(int arrayIndex) {
        return getExerciseWrapper().getOriginalQuestionIndex(arrayIndex);
    }

    /**
     * Created lazily, with init() called once before use; returns null without caching while
     * exercise is still null, so a later call after loading builds it.
     */
    private ExerciseWrapper getExerciseWrapper() {
        if (exerciseWrapper == null) {
            if (exercise == null) {
                return null;
            }
            exerciseWrapper = new ExerciseWrapper(exercise);
            exerciseWrapper.init();
        }
        return exerciseWrapper;
    }

    /**
     * Initialized together with the activity instance, so it exists before onCreate; it is the
     * fragment's route to the exercise, report and answer items and to the solution and keypoint
     * screens.
     */
    private BaseExerciseReportFragment.ExerciseReportFragmentDelegate reportDelegate = new BaseExerciseReportFragment.ExerciseReportFragmentDelegate() {
        public void onQuestionClick(int arrayIndex) {
            // Logs the click with isPaper and opens solutions at the tapped position with type 0.
            getStatistics().logExerciseReportButtonClick(isPaper, "答题卡题号");
            toSolution(getCourseId(), exerciseId, arrayIndex, 0, from);
        }

        public void onButtonWrongSolutionClick() {
            getStatistics().logExerciseReportButtonClick(isPaper, "错题解析");
            toSolution(getCourseId(), exerciseId, 0, 1, from);
        }

        public void onButtonAllSolutionClick() {
            getStatistics().logExerciseReportButtonClick(isPaper, "全部解析");
            toSolution(getCourseId(), exerciseId, 0, 0, from);
        }

        @Override
        public void onKeypointExtendClick() {
            ActivityUtils.toExerciseKeypointExtensionList(getActivity(), getCourseId(), exerciseId);
        }

        /**
         * 获取练习数据
         */
        @Override
        public Exercise getExercise() {
            return exercise;
        }

        @Override
        public ExerciseReport getReport() {
            return report;
        }

        @Override
        public ExerciseWrapper getExerciseWrapper() {
            return ReportActivity.this.getExerciseWrapper();
        }

        public AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex) {
            return getAnswerData(arrayIndex);
        }
    };

    @Override
    protected int getLayoutId() {
        // No layout resource: the report fragment is added straight into android.R.id.content.
        return 0;
    }

    @Override
    protected int getWindowBgResId() {
        return R.color.bg_report;
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Adds a listener for DIALOG_CANCELED to the inherited broadcast setup.
        return super.onCreateBroadcastConfig().addConfig("DIALOG_CANCELED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("DIALOG_CANCELED")) {
            DialogCancelIntent dialogCancelIntent = new DialogCancelIntent(intent);
            // Only cancelling this activity's loading-report dialog closes the screen; other
            // canceled dialogs are ignored, and other actions go to the base class.
            if (dialogCancelIntent.match(this, BaseReportFragment.LoadingReportDialog.class)) {
                finish();
            }
        } else {
            super.onBroadcast(intent);
        }
    }
}
