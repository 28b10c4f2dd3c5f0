/*
 * Home screen that shows the keypoint tree, the user's report summary and a quick-practice entry
 * for the current course. On each resume it reloads that data in one batched web request and
 * refreshes banners and adverts. It can also check for a required inner-test update, and it checks
 * once for an Mkds session that is still open. Banner, report and quick-practice views are added
 * as list headers in initView before any adapter exists, and renderKeypoints later attaches a
 * fresh adapter. Dialog results and course switches come back as broadcasts, which onBroadcast
 * either handles itself or passes to the parent class. Tree scroll position is saved on pause and
 * restored after each render. Expansion state is saved per course on every expand or collapse.
 */
package com.vallenix.android.uni.activity.portal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.fragment.dialog.FbAlertDialogFragment;
import com.vallenix.android.common.fragment.dialog.FbProgressDialogFragment;
import com.vallenix.android.common.network.api.WebRequest;
import com.vallenix.android.common.network.api.callback.WebRequestEmptyCallback;
import com.vallenix.android.common.ui.bar.TitleBar;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.guide.QuickExerciseGuideActivity;
import com.vallenix.android.uni.api.InnerTestVersionApi;
import com.vallenix.android.uni.api.ListCategoriesApi;
import com.vallenix.android.uni.api.mokao.MkdsCurrentApi;
import com.vallenix.android.uni.api.portal.GetHomeMenuApi;
import com.vallenix.android.uni.api.portal.GetSimpleUserReportApi;
import com.vallenix.android.uni.api.question.CreateExerciseApi;
import com.vallenix.android.uni.constant.CacheConst;
import com.vallenix.android.uni.data.InnerTestVersion;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.data.protal.SimpleUserReport;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.delegate.context.HomeActivityDelegate;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.fragment.dialog.CourseSelectFragment;
import com.vallenix.android.uni.fragment.dialog.DefaultAlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.HomeMenuDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressReportDialogFragment;
import com.vallenix.android.uni.fragment.dialog.RateGuideFragment;
import com.vallenix.android.uni.logic.BannerLogic;
import com.vallenix.android.uni.logic.KeypointLogic;
import com.vallenix.android.uni.logic.LauncherAdLogic;
import com.vallenix.android.uni.ui.home.BannerView;
import com.vallenix.android.uni.ui.home.ChoiceTitleBar;
import com.vallenix.android.uni.ui.home.HomeQuickView;
import com.vallenix.android.uni.ui.home.HomeReportView;
import com.vallenix.android.uni.ui.home.SubjectAdapter;
import com.vallenix.android.uni.ui.home.SubjectItemView;
import com.vallenix.android.uni.ui.treeview.BaseTreeViewAdapter;
import com.vallenix.android.uni.ui.treeview.TreeViewList;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.QuizUtils;
import com.vallenix.truman.util.VersionUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Adds course switching, Mkds prompts and keypoint tree rendering on top of HomeActivity; most
 * course, user and dialog services come from inherited getters and mContextDelegate.
 */
public class UniHomeActivity extends HomeActivity {

    private static final String LOG_TAG = UniHomeActivity.class.getName();
    /**
     * Key under which the keypoint logic stores the tree's scroll position; onPause writes it,
     * renderKeypoints reads it back, and onCourseChanged deletes it.
     */
    private static final String KEY_TREE_POSITION = "home_keypoint_tree_position";

    private boolean goingToExit;

    /**
     * Bound from the layout through the annotation; initView uses it right after super.onCreate
     * returns, so it must already be bound by then.
     */
    @ViewId(R.id.title_bar)
    private ChoiceTitleBar titleBar;
    @ViewId(R.id.text_recharge)
    private TextView textRecharge;

    @ViewId(R.id.tree_view)
    private TreeViewList treeView;
    /**
     * Second list header, after the banner; it is created in initView and filled by the report
     * API's onSuccess in loadData.
     */
    private HomeReportView reportView;
    /**
     * Stays null until the first renderKeypoints; adapterDelegate reads it, so its callbacks only
     * make sense once a tree has been rendered.
     */
    private SubjectAdapter adapter = null;
    private BannerView bannerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * Set by the inner-test version check; the update dialog's click handler reads its install
     * URL, and that dialog is only shown after this field is assigned.
     */
    private InnerTestVersion innerTestVersion;
    private HomeQuickView quickView;

    @Override
    protected void onResume() {
        super.onResume();
        goingToExit = false;
        // Reloads with forced rendering each time the screen returns to the foreground, unless the
        // current course id is 0.
        loadDataIfNeeded(getCurrentCourseId());

        if (AppConfig.getInstance().isInnerTest()) {
            // 检查线上版本，如果遇到内测版本就提示用户升级
            new InnerTestVersionApi() {
                @Override
                protected void onSuccess(InnerTestVersion data) {
                    UniHomeActivity.this.innerTestVersion = data;
                    // Asks for an update only when the server's minimum version compares greater
                    // than the fixed version string.
                    boolean needInnerTestUpdate = VersionUtils.compareVersion(
                            innerTestVersion.getMin(), "1.0.0") > 0;
                    if (needInnerTestUpdate) {
                        mContextDelegate.showDialog(InnerTestForceUpdate.class);
                    }
                }
            }.call(getActivity());
        }

        BannerLogic.getInstance().refreshBanner(getActivity());
        LauncherAdLogic.getInstance().refreshAdvert(getActivity());

        ((UniRuntime) UniRuntime.getInstance()).syncLiveAlarm();

        // The flag lives in the shared memory store and checkUnderwayMkds sets it before its
        // request, so the Mkds check runs at most once while that flag stays set, even if the
        // request fails.
        if (!DataSource.getInstance().getMemStore().getCommonBool(MEMSTORE_KEY_MKDS_CHECK)) {
            checkUnderwayMkds();
        }

        // 检测是否需要弹评价对话框
        if (RateGuideFragment.shouldShow()) {
            mContextDelegate.showDialog(RateGuideFragment.class);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with tryRestoreTreePosition in renderKeypoints, so the list reopens at the same
        // scroll offset after the next render.
        getKeypointLogic().saveTreePosition(KEY_TREE_POSITION, treeView);
    }

    @Override
    public void onBackPressed() {
       super.onBackPressed();
    }

    /**
     * Runs on course switch and from onCourseArrayUpdated; it updates the title, drops the old
     * scroll position and force-reloads the data for the new course.
     */
    @Override
    protected void onCourseChanged() {
        String courseName = getCurrentCourseConfig().getName();

        //多科目才设置标题为科目名称
        if (getCourseLogic().isMultiCourse()) {
            titleBar.setTitle(courseName);
        }

        // Without this, the previous course's saved scroll offset would be applied to the new
        // course's tree.
        getKeypointLogic().deleteTreePositionCache(KEY_TREE_POSITION);
        loadData(getCurrentCourseId(), true);
    }

    @Override
    protected void renderNotificaiton() {
        bannerView.render();
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Each action added here has a matching branch in onBroadcast; an action registered
        // without a branch would reach only the parent's handler.
        return super.onCreateBroadcastConfig()
                .addConfig("DIALOG_BUTTON_CLICKED", this)
                .addConfig("DIALOG_CANCELED", this)
                .addConfig("home.course.selected", this)
                .addConfig("home.course.select.cancel", this)
                .addConfig("banner.updated", this)
                .addConfig("course.set.selected", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Only some branches set this flag; the course-select cancel, banner, course-set and
        // Mkds-cancel branches leave it false, so the parent's onBroadcast also receives those
        // intents.
        boolean handled = false;
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent dialogIntent = new DialogButtonClickIntent(intent);

            // 内测版本升级对话框交互
            if (dialogIntent.match(this, InnerTestForceUpdate.class)) {
                handled = true;
                // Opens the install URL from the last inner-test version response in an external
                // viewer.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(innerTestVersion.getInstallUrl()));
                startActivity(browserIntent);
            } else if (dialogIntent.match(this, MkdsUnderwayDialog.class)) {
                handled = true;
                MobclickAgent.onEvent(getBaseContext(), "home_mkds_continue");
                // mkdsData was stored by checkUnderwayMkds just before it showed this dialog.
                ActivityUtils.toMkdsQuestion(getActivity(), mkdsData);
            }
        } else if (intent.getAction().equals("DIALOG_CANCELED")) {
            DialogCancelIntent dialogIntent = new DialogCancelIntent(intent);
            // 内测版本升级对话框交互
            if (dialogIntent.match(this, InnerTestForceUpdate.class)) {
                handled = true;
                // Cancelling the forced update dialog closes the home screen.
                finish();
            } else if (dialogIntent.match(this, MkdsUnderwayDialog.class)) {
                MobclickAgent.onEvent(getBaseContext(), "home_mkds_cancel");
            }
        } else if ("home.course.selected".equals(intent.getAction())) {
            handled = true;
            Bundle bundle = intent.getBundleExtra("args");
            // The default of -1 means no index was sent; only a non-negative index changes the
            // course, but the dialog is dismissed and the choice arrow hidden in both cases.
            int currIndex = bundle.getInt("selected_index", -1);
            L.d(LOG_TAG, "select currIndex:" + currIndex);
            if (currIndex >= 0) {
                setCourseIndex(currIndex);
            }
            mContextDelegate.dismissDialog(CourseSelectFragment.class);
            titleBar.hideChoice();
        } else if ("home.course.select.cancel".equals(intent.getAction())) {
            titleBar.hideChoice();
        } else if ("banner.updated".equals(intent.getAction())) {
            renderNotificaiton();
        } else if ("course.set.selected".equals(intent.getAction())) {
            HomeActivityDelegate delegate = (HomeActivityDelegate) mContextDelegate;
            delegate.getCourseManager().forceReloadCourse();
        }

        if (!handled) {
            super.onBroadcast(intent);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.portal_activity_home;
    }

    /**
     * Calls onCourseChanged first so the title and data match the new course list, then sets
     * whether the title acts as a course picker.
     */
    @Override
    protected void onCourseArrayUpdated() {
        super.onCourseArrayUpdated();
        onCourseChanged();

        // 是否允许切换科目
        if (isMultiCourse()) {
            titleBar.getChoiceArea().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    titleBar.showChoice();
                    // The dialog receives the list and the current index; its result comes back
                    // through the course-selected or cancel broadcasts.
                    mContextDelegate.showDialog(CourseSelectFragment.class,
                            CourseSelectFragment.newBundle(courseList,
                                    getCourseManager().getCurrentCourseIndex()));
                }
            });
            titleBar.enableChoice();
        } else {
            titleBar.disableChoice();
        }
    }

    /**
     * Headers are added in this order, banner, report, quick practice, and all before
     * renderKeypoints sets any adapter; an 8dp empty footer is added after them.
     */
    private void initView() {
        if (!isMultiCourse()) {
            titleBar.setTitle(R.string.course_name);
            titleBar.disableChoice();
        } else {
            titleBar.enableChoice();
        }
        initBanner();

        reportView = new HomeReportView(getActivity());
        treeView.addHeaderView(reportView);
        reportView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatistics().logHomeButtonClick("数据报告");
                MobclickAgent.onEvent(getBaseContext(), "data_report");
                ActivityUtils.toUserReport(getActivity(), getCurrentCourseId());
            }
        });

        quickView = new HomeQuickView(getActivity());
        treeView.addHeaderView(quickView);
        quickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "exam_quick_start");
                // An expired user gets the expiry tip instead of a practice session.
                if (getUserLogic().isUserExpired()) {
                    showExpiredTip();
                } else {
                    getStatistics().logHomeButtonClick("快速练习");
                    // 高考版本未确认过引导时，先进入快速练习引导
                    if (AppConfig.getInstance().isGaokao()
                            && !getCommonLogic().isQuickExerciseGuideIKnow()) {
                        ActivityUtils.toActivityWithCourseId(getActivity(),
                                QuickExerciseGuideActivity.class, getCurrentCourseId());
                    } else {
                        ActivityUtils.toQuickQuestion(getActivity(), getCurrentCourseId());
                    }
                }
            }
        });

        UIUtils.addEmptyFooter(treeView, UIUtils.dip2pix(8));

        titleBar.setDelegate(new TitleBar.TitleBarDelegate() {
            @Override
            public void onLeftClick(CheckedTextView ctv) {
                toggleSlidingMenu();
            }

            @Override
            public void onRightClick(CheckedTextView ctv) {
                getStatistics().logHomeButtonClick("弹出菜单");
                ActivityUtils.toFunctionList(getActivity(),
                        getCourseManager().getCurrentCourseConfig());
            }
        });

        textRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatistics().logHomeButtonClick("过期提示");
                ActivityUtils.toProduct(getActivity(), true);
            }
        });

        renderNotificaiton();
        renderProfileTip();
    }

    /**
     * Builds the first header; its delegate turns banner clicks into navigation to a lecture, Mkds
     * or web page.
     */
    private void initBanner() {
        BannerView.BannerDelegate delegate = new BannerView.BannerDelegate() {
            @Override
            public void onLectureClick(int lectureId) {
                ActivityUtils.toLectureDetail(getActivity(), lectureId, "banner");
            }

            @Override
            public void onMkdsClick() {
                // Fetches the current Mkds on each click: on success it opens that item's detail,
                // and on any failure it falls back to the Mkds list.
                new MkdsCurrentApi() {
                    @Override
                    protected void onSuccess(MkdsCurrent data) {
                        super.onSuccess(data);
                        ActivityUtils.toMkdsDetail(getActivity(), data);
                    }

                    @Override
                    protected void onFailed(ApiException e) {
                        super.onFailed(e);
                        ActivityUtils.toMkdsList(getActivity());
                    }
                }.call(getActivity());
            }

            @Override
            public void onWebClick(String url) {
                ActivityUtils.toWebBrowse(getActivity(), "", url);
            }
        };
        bannerView = new BannerView(getActivity(), delegate);
        treeView.addHeaderView(bannerView);
    }

    /**
     * Does nothing when no current course config is available.
     */
    private void showHomeMenuDialog() {
        CourseConfig courseConfig = getCourseManager().getCurrentCourseConfig();
        if (courseConfig != null) {
            mContextDelegate.showDialog(HomeMenuDialogFragment.class,
                    HomeMenuDialogFragment.newBundle(courseConfig));
        }
    }

    /**
     * 加载数据，如果当前的真题没有准备好，也不能进行请求
     * @param courseId
     */
    private void loadDataIfNeeded(int courseId) {
        // A course id of 0 skips loading entirely; any other value always forces a render.
        if (courseId == 0) {
            return;
        }
        loadData(courseId, true);
    }

    @Override
    protected void renderViewWithUser() {
        // Reloads data on every user refresh, then shows or hides the recharge text, the quick
        // view and the banner according to expiry.
        loadData(getCurrentCourseId(), true);

        boolean isUserExpired = getUserLogic().isUserExpired();
        quickView.render(isUserExpired);
        textRecharge.setVisibility(isUserExpired ? View.VISIBLE : View.GONE);
        if (!isUserExpired) {
            bannerView.render();
        } else {
            bannerView.hide();
        }
    }

    // 加载考点树、报告以及首页菜单
    private void loadData(int courseId, boolean forceRefresh) {
        // Two gates before any request: the quiz must be ready and a current course config must
        // exist; otherwise the call quietly does nothing.
        if (!QuizUtils.isQuizReady()) {
            return;
        }
        CourseConfig currentCourseConfig = getCurrentCourseConfig();
        if (currentCourseConfig != null) {
            loadData(courseId, currentCourseConfig.hasSmart(), forceRefresh);
        }
    }

    /**
     * Batches three APIs into one WebRequest that shows LoadingDataDialog while it runs and
     * dismisses it in onFinish. If no user is logged in, it logs and returns before any request is
     * built.
     */
    private void loadData(final int courseId, boolean hasSmart, final boolean forceRender) {
        final int userId;
        try {
            userId = getUserLogic().getUserId();
        } catch (NotLoginException e) {
            L.e(this, e);
            return;
        }
        WebRequest request = new WebRequest(new WebRequestEmptyCallback() {
            @Override
            public void onFinish() {
                mContextDelegate.dismissDialog(LoadingDataDialog.class);
            }
        }) {
            @Override
            protected Class<? extends FbProgressDialogFragment> getLoadingDialogClass() {
                return LoadingDataDialog.class;
            }
        };
        request.addApi(new ListCategoriesApi(courseId,
                hasSmart ? ListCategoriesApi.Filter.SMART : null) {

            // Set in getCachedResult when no cached tree exists, so a first load renders even
            // without forceRender; every call in this class passes true for forceRender anyway.
            boolean needRenderView = false;
            @Override
            protected void afterDecode(List<Keypoint> data) {
                super.afterDecode(data);
                // Stores the decoded tree under the URL, course id and cache key that
                // getCachedResult reads back on the next load.
                getKeypointLogic().saveKeypointTree(getUrl(), courseId, CacheConst.KEY_KEYPOINT_TREE, data);
            }

            @Override
            public List<Keypoint> getCachedResult() {
                List<Keypoint> list = getKeypointLogic().getKeypointTreeFromLocal(getUrl(),
                        courseId, CacheConst.KEY_KEYPOINT_TREE);
                needRenderView = list == null;
                return list;
            }

            @Override
            protected void onSuccess(List<Keypoint> data) {
                if (needRenderView || forceRender) {
                    renderKeypoints(data);
                }
            }
        }).addApi(new GetSimpleUserReportApi(courseId, userId) {

            boolean needRenderView = false;

            @Override
            public SimpleUserReport getCachedResult() {
                SimpleUserReport result = super.getCachedResult();
                // Same rule as the tree: a render is needed when nothing was cached.
                needRenderView = result == null;
                return result;
            }

            @Override
            protected void onSuccess(SimpleUserReport report) {
                if (needRenderView || forceRender) {
                    // Renders the report together with the exam countdown and the report's
                    // exercise day count.
                    reportView.renderUserReport(report, QuizUtils.getExamCountDown(),
                            report.getExerciseDay());
                }
            }
        }).addApi(new GetHomeMenuApi(courseId) {
        });

        request.call(getActivity());
    }

    private void renderKeypoints(List<Keypoint> data) {
        // A null list leaves the tree as it was instead of clearing it.
        if (data == null) {
            return;
        }
        treeView.setAdapter(null);

        //如果快速练习不能用,则显示1个像素的分割线
        if (getCurrentCourseConfig().hasQuick()) {
            quickView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        } else {
            quickView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, 1));
        }

        adapter = new SubjectAdapter(getActivity(), subjectItemViewDelegate);
        adapter.setDelegate(adapterDelegate);
        // The expansion key combines this activity's class name and course id, so each course
        // keeps its own expand state, and the delegates below save under the same key.
        String cacheKey = KeypointLogic.genTreeStateCacheKey(getLocalClassName(),
                getCurrentCourseId());

        adapter.renderTreeViewAndRestoreTreeExpansion(data, cacheKey);
        treeView.setAdapter(adapter);
        // The scroll position is restored only after the adapter is attached, so the saved offset
        // applies to the newly built rows.
        getKeypointLogic().tryRestoreTreePosition(KEY_TREE_POSITION, treeView);
    }

    /**
     * Handles clicks inside the tree rows; each action first logs the user's expiry, the
     * keypoint's expiry and the keypoint level, then either blocks the action or navigates.
     */
    private SubjectItemView.SubjectItemViewDelegate subjectItemViewDelegate = new SubjectItemView.SubjectItemViewDelegate() {

        @Override
        public boolean showCapacity() {
            return true;
        }

        @Override
        public void onMoreQuestionClick(Keypoint keypoint, boolean isExpired) {
            boolean isUserExpired = getUserLogic().isUserExpired();
            getStatistics()
                    .logHomeSubjectPracticeClick(isUserExpired, isExpired, keypoint.getLevel());
            // Whether the row is blocked depends on the keypoint's own expired flag; the user's
            // expiry only picks which tip showPracticeDisableTip shows.
            if (isExpired) {
                showPracticeDisableTip(isUserExpired);
            } else {
                ActivityUtils.toQuestion(getActivity(), getCurrentCourseId(),
                        CreateExerciseApi.CreateExerciseApiKeypoint.newForm(keypoint.getId(), keypoint.getRequestNum()),
                        2);
            }
        }

        @Override
        public void onBrowseQuestionClick(Keypoint keypoint, boolean isExpired) {
            boolean isUserExpired = getUserLogic().isUserExpired();
            getStatistics()
                    .logHomeSubjectBrowseClick(isUserExpired,
                            isExpired, keypoint.getLevel());
            if (isExpired) {
                showPracticeDisableTip(isUserExpired);
            } else {
                ActivityUtils.toGiantSolution(getActivity(), getCurrentCourseId(), keypoint);
            }
        }

        @Override
        public void onReportProgressClick(Keypoint keypoint) {
            // Rows without progress data ignore the click.
            if (keypoint.getProgresses() != null) {
                getStatistics().logHomeButtonClick("专项彩虹条");
                mContextDelegate.showDialog(ProgressReportDialogFragment.class,
                        ProgressReportDialogFragment.newBundle(keypoint.getCount(),
                                keypoint.getProgresses()));
            }
        }
    };

    /**
     * Both expand and collapse send an event named from the keypoint id, e.g. id 12 gives
     * "12_collapse", and then save the whole adapter's expansion under the per-course key.
     */
    private BaseTreeViewAdapter.BaseTreeViewAdapterDelegate adapterDelegate = new BaseTreeViewAdapter.BaseTreeViewAdapterDelegate() {
        @Override
        public void onCollapse(int position) {
            // Can return null for some positions, so the event is skipped then, but the expansion
            // state is still saved.
            Keypoint keypoint = adapter.getKeypoint(position);
            if (keypoint != null) {
                MobclickAgent.onEvent(getBaseContext(), keypoint.getId() + "_collapse");
            }
            getStatistics().logHomeButtonClick("考点树收起");
            String cacheKey = KeypointLogic.genTreeStateCacheKey(getLocalClassName(),
                    getCurrentCourseId());
            KeypointLogic.getInstance().saveTreeExpansion(cacheKey, adapter);
        }

        @Override
        public void onExpand(int position) {
            Keypoint keypoint = adapter.getKeypoint(position);
            if (keypoint != null) {
                MobclickAgent.onEvent(getBaseContext(), keypoint.getId() + "_expand");
            }
            getStatistics().logHomeButtonClick("考点树展开");
            String cacheKey = KeypointLogic.genTreeStateCacheKey(getLocalClassName(),
                    getCurrentCourseId());
            KeypointLogic.getInstance().saveTreeExpansion(cacheKey, adapter);
        }
    };

    /**
     * An expired user sees the expiry tip; a user who is not expired gets a toast that the item
     * cannot be practised.
     */
    private void showPracticeDisableTip(boolean isExpired) {
        if (isExpired) {
            showExpiredTip();
        } else {
            UIUtils.toast(getActivity(), R.string.tip_cant_exercise_for_outof_range);
        }
    }

    // 当有正在进行中的模考时，用户能够进入模考
    private MkdsCurrent.JamsEntity mkdsData;
    private static final String MEMSTORE_KEY_MKDS_CHECK = "mkds.check";

    private void checkUnderwayMkds() {
        // The flag is set before the request is made, so a failed or slow response does not cause
        // a second check on the next resume.
        DataSource.getInstance().getMemStore().setCommon(MEMSTORE_KEY_MKDS_CHECK, true);
        new MkdsCurrentApi() {
            @Override
            protected void onSuccess(MkdsCurrent data) {
                super.onSuccess(data);
                if (data == null) {
                    return;
                }
                // Scans the Mkds entries in order; the first one that is created but not submitted
                // is stored and prompted, and the loop breaks so at most one dialog appears.
                for (MkdsCurrent.JamsEntity jam : data.getJams()) {
                    // 如果进行中是当场考，并且没有交卷，就弹框提示
                    if (jam.getJamCreated() && !jam.getJamSubmitted()) {
                        mkdsData = jam;
                        mContextDelegate.showDialog(MkdsUnderwayDialog.class);
                        break;
                    }
                }
            }
        }.call(getActivity());
    }

    // 模考进行中提示
    public static class MkdsUnderwayDialog extends DefaultAlertDialogFragment {

        /**
         * Its positive click and its cancel reach onBroadcast by matching this class: continue
         * opens the Mkds question screen, and cancel only logs an event.
         */
        @Override
        protected String getTitle() {
            return getString(R.string.mkds_home_not_submit_tip);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.goon);
        }
    }

    /**
     * Forced update prompt: the positive button opens the install URL, and cancelling finishes the
     * home screen, both handled in onBroadcast.
     */
    public static class InnerTestForceUpdate extends FbAlertDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.need_update_dialog_message);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.goon);
        }
    }
}
