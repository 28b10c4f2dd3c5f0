/*
 * Abstract home screen that hosts a SlidingMenu side panel, routes app broadcasts to the panel and
 * to subclasses, and keeps the panel's course list in step with the CourseManager. onCreate builds
 * the menu, choosing a multi-course or single-course panel. onResume runs a sync check at most
 * every five minutes, may show a promotion dialog, and re-renders the panel. When CourseManager
 * reports a load, onCourseLoadSuccess rebuilds courseList and courseIndex2ListIndex, rebuilding
 * the menu if the panel kind no longer fits the course count, and then calls the subclass hook
 * onCourseChanged. Closing the multi-course panel maps the chosen list position back to a course
 * index and switches course.
 */
package com.vallenix.android.uni.activity.portal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.broadcast.intent.DialogCancelIntent;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.course.CourseConfig;
import com.vallenix.android.uni.delegate.context.BaseActivityDelegate;
import com.vallenix.android.uni.delegate.context.HomeActivityDelegate;
import com.vallenix.android.uni.exception.NotLoginException;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ForceUpdateDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.fragment.dialog.UpdateDialogFragment;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.CourseManager;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.ui.home.HomeSlidingView;
import com.vallenix.android.uni.ui.home.MultiCourseHomeSlidingView;
import com.vallenix.android.uni.ui.home.SingleCourseHomeSlidingView;
import com.vallenix.android.uni.util.ActivityUtils;
import com.slidingmenu.lib.SlidingMenu;

import java.util.LinkedList;
import java.util.List;

public abstract class HomeActivity extends BaseActivity implements CourseManager.OnCourseLoadedListener {

    /**
     * Badge on the home screen. renderSlidingNewView shows it only when sliding is enabled and
     * CommonLogic reports something new; otherwise it is hidden.
     */
    @ViewId(R.id.view_sliding_new)
    private View slidingNewView;

    /**
     * Holds only the non-hidden courses, in config order. Its positions are the side-panel list
     * indices stored in courseIndex2ListIndex and read back in the OnClosedListener. It is
     * refilled only when there is more than one course config.
     */
    protected List<CourseConfig> courseList = new LinkedList<CourseConfig>();
    // 保存课程索引到侧边栏索引的 mapping，
    // 值为负数代表该课程被隐藏，不在侧边栏列表里面
    private int[] courseIndex2ListIndex;

    /**
     * Created in initSlidingMenu and replaced whenever that method runs again from
     * onCourseArrayUpdated.
     */
    private SlidingMenu slidingMenu;
    /**
     * Panel content. It is a MultiCourseHomeSlidingView in multi-course mode, and
     * onCourseArrayUpdated and the OnClosedListener cast it to that type.
     */
    private HomeSlidingView slidingView;

    /**
     * Receives the side panel's callbacks. Each button handler logs a statistics click label
     * before it navigates.
     */
    private MultiCourseHomeSlidingView.MultiCourseSlidingViewDelegate slidingViewDelegate = new MultiCourseHomeSlidingView.MultiCourseSlidingViewDelegate() {
        @Override
        public void onCourseSelected(boolean byUser) {
            // Only a selection made by the user shows the loading dialog and closes the panel.
            // Closing the panel fires the OnClosedListener set in initSlidingMenu, which performs
            // the actual course switch.
            if (byUser) {
                mContextDelegate.showDialog(LoadingDataDialog.class);
                slidingMenu.showContent();
            }
        }

        @Override
        public void onRankClick() {
            getStatistics().logHomeButtonClick("排行榜");
            ActivityUtils.toRankBrowse(getActivity(), getCurrentCourseId(), CourseSetUrl.getTibaUrl(),
                    CourseSetUrl.getXuebaUrl(), true);
        }

        @Override
        public void onSearchClick() {
            getStatistics().logHomeButtonClick("搜索");
            ActivityUtils.toSearch(getActivity(), true);
        }

        @Override
        public void onScanClick() {
            getStatistics().logHomeButtonClick("扫描答题卡");
            // On first use the flag is set and the help page opens instead, so every later click
            // goes straight to the scan screen.
            if (getCommonLogic().isScanHelpTipShowed()) {
                ActivityUtils.toScan(getActivity(), getCurrentCourseId(), true);
            } else {
                // 第一次使用扫描功能时跳转到帮助页面
                getCommonLogic().setScanHelpTipShowed();
                ActivityUtils.toScanHelp(getActivity(), getCurrentCourseId(), true);
            }
        }

        @Override
        public void onPayClick() {
            getStatistics().logHomeButtonClick("续费");
            ActivityUtils.toProduct(getActivity(), true);
        }

        @Override
        public void onUserCenterClick() {
            getStatistics().logHomeButtonClick("个人中心");
            ActivityUtils.toProfile(getActivity(), true);
        }

        @Override
        public void onSettingClick() {
            getStatistics().logHomeButtonClick("设置");
            ActivityUtils.toSettingActivity(getActivity(), true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against building the menu twice; onCourseArrayUpdated may call initSlidingMenu
        // again on its own.
        if (slidingMenu == null) {
            initSlidingMenu();
        }
    }

    @Override
    protected void onNewIntent(Intent paramIntent) {
        super.onNewIntent(paramIntent);
        // Reloads only when the boolean extra "reload_flag" is present and true. A missing extra
        // or a false value leaves the current data as it is.
        if ((paramIntent != null) && paramIntent.hasExtra("reload_flag")
                && paramIntent.getBooleanExtra("reload_flag", false)) {
            L.d("course", "onNewIntent RELOAD");
            // If getUserId throws NotLoginException, the cache update and the reload are both
            // skipped and only the error is logged.
            try {
                getCacheLogic().onQuizUpdate(getUserLogic().getUserId());
                getCourseManager().reloadUserAndCourseList();
            } catch (NotLoginException e) {
                L.e(HomeActivity.this, e);
            }
        }
    }

    @Override
    protected BaseActivityDelegate onCreateActivityDelegate() {
        return new HomeActivityDelegate(this);
    }

    @Override
    protected int getWindowBgResId() {
        return 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The throttled version and sync check runs before the panel is rendered.
        checkVersionIfTimeExpired();

        // The promotion dialog appears only when this AppConfig flag is false and
        // checkCommitExercisePromotion returns true.
        if (!AppConfig.getInstance().isVallenix() && getCommonLogic().checkCommitExercisePromotion()) {
            mContextDelegate.showDialog(PromotionDialog.class);
        }

        // Re-rendered on every resume so expiry, rank, scan and pay entries reflect the latest
        // user and config.
        renderSlidingView();
        renderSettingTip();
        renderProfileTip();
    }

    private void renderSlidingView() {
        slidingView.renderExpired(getUserLogic().isUserExpired());
        slidingView.toggleRank();
        slidingView.renderScan(AppConfig.getInstance().getConfig().isScannable());
        // The pay entry is shown only when the config is not free.
        slidingView.renderPay(!AppConfig.getInstance().getConfig().isFree());
    }

    /**
     * Subclass hook that the "update.user" broadcast calls before the panel's expiry state is
     * refreshed.
     */
    protected abstract void renderViewWithUser();

    private void checkVersionIfTimeExpired() {
        // 版本检测，五分钟一次
        long now = System.currentTimeMillis();
        // A stored value of 0 means no sync has happened yet, so the third argument is false only
        // on that first run. Example: with now=1,000,000 and lastSync=600,000 the gap is 400,000
        // ms, which is over 300,000, so sync runs and now is stored; with lastSync=800,000 the gap
        // is 200,000 and nothing happens.
        long lastSync = getDataSource().getPrefStore().getLastTimeHomeSync();
        if (now - lastSync > 300000L) {
            HomeSynchronizer.updateAndCheckAll(getActivity(), false, lastSync != 0);
            // The timestamp is stored right after the call starts, whatever its outcome, so the
            // next check waits another five minutes.
            getDataSource().getPrefStore().setLastTimeHomeSync(now);
        }
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Each action is registered with this activity as receiver, and onBroadcast dispatches on
        // the action string.
        return super.onCreateBroadcastConfig()
                .addConfig("DIALOG_CANCELED", this)
                .addConfig("DIALOG_BUTTON_CLICKED", this)
                .addConfig("update.version.info", this)
                .addConfig("force.update", this)
                .addConfig("update.user", this)
                .addConfig("update.unread.message.count", this)
                .addConfig("update.switch", this)
                .addConfig("reload.course", this)
                .addConfig("update.quiz", this);

    }

    @Override
    public void onBroadcast(Intent intent) {
        // Dialog events are matched to their dialog class. A button on the force-update dialog
        // starts the forced client update, and a button on the promotion dialog logs the choice
        // and opens the rate dialog.
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent dialogClickIntent = new DialogButtonClickIntent(intent);
            if (dialogClickIntent.match(HomeActivity.this, ForceUpdateDialogFragment.class)) {
                UniRuntime.getInstance().forceUpdateClient(CourseSetUrl.forceUpdateUrl());
            } else if (dialogClickIntent.match(HomeActivity.this, PromotionDialog.class)) {
                getStatistics().logHomeDialogButtonClick("评分");
                getActivityDelegate().showRateDialog();
            }
        } else if (intent.getAction().equals("DIALOG_CANCELED")) {
            DialogCancelIntent dialogCancelIntent = new DialogCancelIntent(intent);
            // Only cancelling the promotion dialog is tracked, and it is logged under the same
            // label as its negative button.
            if (dialogCancelIntent.match(HomeActivity.this, PromotionDialog.class)) {
                getStatistics().logHomeDialogButtonClick("下次吧");
            }
        } else if (intent.getAction().equals("force.update")) {
            getActivityDelegate().forceUpdate();
        } else if (intent.getAction().equals("update.version.info")) {
            UpdateDialogFragment.showUpdateDialogIfNeed(this.mContextDelegate, false);
            getCommonLogic().checkNotifyLatestVersionChanged(getDataSource().getPrefStore().getVersionInfo());
            renderProfileTip();
        } else if (intent.getAction().equals("update.user")) {
            renderViewWithUser();
            slidingView.renderExpired(getUserLogic().isUserExpired());
        } else if (intent.getAction().equals("update.notifications")) {
            renderNotificaiton();
        } else if (intent.getAction().equals("update.unread.message.count")) {
            renderProfileTip();
        } else if (intent.getAction().equals("update.switch")) {
            toggleRank();
        } else if (intent.getAction().equals("reload.course")) {
            // Reloads only the course list for the user's quiz id; "update.quiz" below reloads the
            // user as well.
            getCourseManager().reloadCourseList(getUserLogic().getUserQuizId());
        } else if (intent.getAction().equals("update.quiz")) {
            L.d("course", "onBroadcast UPDATE_QUIZ");
            getCourseManager().reloadUserAndCourseList();
        } else {
            // Actions not handled here fall through to the base class.
            super.onBroadcast(intent);
        }
    }

    /**
     * Each call creates a new SlidingMenu. isMultiCourse picks the panel type, and each panel type
     * uses its own width dimension.
     */
    private void initSlidingMenu() {
        slidingMenu = new SlidingMenu(this);
        if (isMultiCourse()) {
            slidingView = new MultiCourseHomeSlidingView(this, slidingViewDelegate);
            final MultiCourseHomeSlidingView multiSlidingView = (MultiCourseHomeSlidingView) slidingView;
            slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width_multi_course);
            slidingMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
                @Override
                public void onClosed() {
                    // Switches only when the panel's selected list position differs from the list
                    // position of the current course. Example: configs [A, B hidden, C] with
                    // current course 2 map to list position 1; if the user picks position 0,
                    // listIndex2CourseIndex(0) gives 0 and course A becomes current.
                    if (multiSlidingView.getSelected() != courseIndex2ListIndex[getCourseManager().getCurrentCourseIndex()]) {
                        int newIndex = multiSlidingView.getSelected();
                        getStatistics().logHomeButtonClick("切换课程");
                        // newIndex is a list position, so the name comes from courseList and not
                        // from the course configs.
                        getStatistics().logHomeCourseClick(courseList.get(newIndex).getName());
                        setCourseIndex(newIndex);
                    }
                }
            });
        } else {
            slidingView = new SingleCourseHomeSlidingView(this, slidingViewDelegate);
            slidingMenu.setBehindWidthRes(R.dimen.slidingmenu_width_single_course);
        }
        // Opening the panel marks it visited first, so renderSlidingNewView then reads the updated
        // "has new" state.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                getCommonLogic().setHomeSlidingVisited();
                renderSlidingNewView();
                getStatistics().logHomeButtonClick("侧边栏");
            }
        });
        slidingMenu.setMenu(slidingView);

        // Sliding is off by default. In that case the menu is built but neither attached nor
        // enabled, and subclasses must override isSlideEnable to get a left-side,
        // full-screen-touch panel.
        if (isSlideEnable()) {
            slidingMenu.setMode(SlidingMenu.LEFT);
            slidingMenu.setFadeDegree(0.6f);
            slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT, false, true);
            slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
            slidingMenu.setEnabled(true);
        } else {
            slidingMenu.setEnabled(false);
        }
    }

    /**
     * Takes a side-panel list position, not a course index. onCourseChanged runs only when
     * CourseManager accepts the new index by returning true.
     */
    protected void setCourseIndex(int listIndex) {
        int courseIndex = listIndex2CourseIndex(listIndex);
        if (getCourseManager().setCurrentCourseIndex(courseIndex)) {
            this.onCourseChanged();
        }
    }

    /**
     * Reverse lookup by linear scan. It returns 0 when no course maps to listIndex, and hidden
     * courses hold -1, so they never match a non-negative position.
     */
    private int listIndex2CourseIndex(int listIndex) {
        // listindex -> courseindex
        int courseIndex = 0;
        for (int i = 0; i < courseIndex2ListIndex.length; i++) {
            if (courseIndex2ListIndex[i] == listIndex) {
                courseIndex = i;
                break;
            }
        }
        return courseIndex;
    }

    /**
     * Called by CourseManager as OnCourseLoadedListener. The list and mapping are rebuilt before
     * onCourseChanged, so the subclass sees a consistent current course before the first-run panel
     * reveal.
     */
    public void onCourseLoadSuccess() {
        onCourseArrayUpdated();
        onCourseChanged();
        showSlidingMenuIfNeeded();
    }

    /**
     * Subclass hook that runs after a successful load and after an accepted course switch.
     */
    protected abstract void onCourseChanged();

    protected void onCourseArrayUpdated() {
        CourseConfig[] configs = getCourseManager().getCourseConfigs();
        // The mapping array is reallocated only when the number of configs changes.
        if (courseIndex2ListIndex == null || courseIndex2ListIndex.length != configs.length) {
            courseIndex2ListIndex = new int[configs.length];
        }
        // Rebuilds the menu when the panel kind disagrees with the course count; more than one
        // config needs the multi-course panel.
        if ((slidingView instanceof MultiCourseHomeSlidingView) != (configs.length > 1)) {
            initSlidingMenu();
        }

        if (configs.length > 1) {
            // 更新courseList
            int courseIndex = getCourseManager().getCurrentCourseIndex();
            int currIndex = 0;
            courseList.clear();
            int currentFirstCourse = -1;
            // Example: hidden flags [true, false, false] give mapping [-1, 0, 1], courseList [c1,
            // c2] and currentFirstCourse 1.
            for (int i = 0; i < configs.length; i++) {
                if (!configs[i].getHidden()) {
                    if (currentFirstCourse < 0) {
                        currentFirstCourse = i;
                    }
                    courseList.add(configs[i]);
                    courseIndex2ListIndex[i] = currIndex++;
                } else {
                    courseIndex2ListIndex[i] = -1;
                }
            }

            int courseListIndex = courseIndex2ListIndex[courseIndex];
            // If the current course is now hidden, selection falls back to the first visible
            // course at list position 0.
            if (courseListIndex < 0) {
                // setCourseIndex
                courseIndex = currentFirstCourse;
                courseListIndex = 0;
            }
            // The possibly corrected index is written back, but the return value is ignored, so
            // this step never calls onCourseChanged; onCourseLoadSuccess does that next.
            getCourseManager().setCurrentCourseIndex(courseIndex);
            final MultiCourseHomeSlidingView multiSlidingView = (MultiCourseHomeSlidingView) slidingView;
            // The first call passes the visible courses and the second passes the position to mark
            // as selected.
            multiSlidingView.renderCourseList(courseList);
            multiSlidingView.renderCourseList(courseListIndex);
        }
    }

    protected boolean isMultiCourse() {
        // The AppConfig default applies only until the course logic holds courses; after that the
        // course logic decides.
        boolean isMultiCourse = AppConfig.getInstance().getConfig().isMultiCourse();
        if (!CollectionUtils.isEmpty(getCourseLogic().getAll())) {
            isMultiCourse = getCourseLogic().isMultiCourse();
        }
        return isMultiCourse;
    }

    private void showSlidingMenuIfNeeded() {
        // Runs only the first time. The flag is set before posting, and the panel opens with
        // animation after a 1000 ms delay.
        if (!getCommonLogic().isSlidingMenuShowed()) {
            getCommonLogic().setSlidingMenuShowed();
            slidingMenu.postDelayed(new Runnable() {
                @Override
                public void run() {
                    slidingMenu.showMenu(true);
                }
            }, 1000L);
        }
    }

    /**
     * Off by default; subclasses override it to enable the side panel and its "new" badge.
     */
    protected boolean isSlideEnable() {
        return false;
    }

    protected CourseManager getCourseManager() {
        return getActivityDelegate().getCourseManager();
    }

    protected int getCurrentCourseId() {
        return getCourseManager().getCurrentCourseId();
    }

    protected CourseConfig getCurrentCourseConfig() {
        return getCourseManager().getCurrentCourseConfig();
    }

    protected void toggleSlidingMenu() {
        slidingMenu.toggle();
    }

    protected void showExpiredTip() {
        UIUtils.toast(getActivity(), R.string.tip_cant_exercise_for_expired);
    }

    private void toggleRank() {
        slidingView.toggleRank();
    }

    private void renderSettingTip() {
        slidingView.renderSettingTip();
    }

    protected void renderProfileTip() {
        slidingView.renderProfileTip();
        renderSlidingNewView();
    }

    private void renderSlidingNewView() {
        if (isSlideEnable()) {
            slidingNewView.setVisibility(
                    CommonLogic.getInstance().isHomeSlidingHasNew() ? View.VISIBLE : View.GONE);
        } else {
            slidingNewView.setVisibility(View.GONE);
        }
    }

    protected abstract void renderNotificaiton();

    /**
     * The cast holds as long as mContextDelegate is the object returned by
     * onCreateActivityDelegate.
     */
    private HomeActivityDelegate getActivityDelegate() {
        return (HomeActivityDelegate) this.mContextDelegate;
    }

    public static class ExerciseExpiredWarningDialog extends AlertDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.tip_cant_exercise_for_expired);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return getString(R.string.cant_exercise_recharge);
        }

        @Override
        protected String getNegativeButtonLabel() {
            return " 取消 ";
        }

    }

    /**
     * Not cancelable, per cancelable(). Its button clicks and cancel come back as
     * DIALOG_BUTTON_CLICKED and DIALOG_CANCELED broadcasts, which onBroadcast handles.
     */
    public static class PromotionDialog extends AlertDialogFragment {

        @Override
        protected String getMessage() {
            return getString(R.string.promotion_dialog_msg);
        }

        @Override
        protected String getPositiveButtonLabel() {
            return "给小猿好评 (๑> ₃ <)";
        }

        @Override
        protected String getNegativeButtonLabel() {
            return "下次吧";
        }

        @Override
        protected boolean cancelable() {
            return false;
        }
    }

    /**
     * Empty subclass so that showDialog can target it by its own class; the slidingViewDelegate
     * shows it when the user selects a course.
     */
    public static class LoadingDataDialog extends ProgressDialogFragment {
    }
}
