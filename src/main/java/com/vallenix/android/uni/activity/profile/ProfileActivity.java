package com.vallenix.android.uni.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.common.data.VersionInfo;
import com.vallenix.android.common.exception.ApiException;
import com.vallenix.android.common.network.api.GetVersionInfoApi;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.common.util.UIUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.alarm.AlarmSettingActivity;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.activity.gaokao.OptionalKeypointSummaryActivity;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.api.GetMergeMessageApi;
import com.vallenix.android.uni.api.gaokao.GetCourseSetOptionalKeypointCountApi;
import com.vallenix.android.uni.api.profile.GetQuizRangeApi;
import com.vallenix.android.uni.config.UniConfig;
import com.vallenix.android.uni.constant.RequestConst;
import com.vallenix.android.uni.data.MergeMessage;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.data.profile.QuizRange;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.lockscreen.LockScreenSettingActivity;
import com.vallenix.android.uni.logic.CacheLogic;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.CourseSetManager;
import com.vallenix.android.uni.logic.SwitchLogic;
import com.vallenix.android.uni.lotterycard.PostcardDisplayActivity;
import com.vallenix.android.uni.ui.profile.CallConfirmDialog;
import com.vallenix.android.uni.ui.profile.ProfileItem;
import com.vallenix.android.uni.ui.profile.ProfileSettingLayout;
import com.vallenix.android.uni.ui.profile.SwitchProfileItem;
import com.vallenix.android.uni.ui.sikao.ClearDataConfirmDialog;
import com.vallenix.android.uni.util.ActivityUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

public class ProfileActivity extends BaseActivity implements BroadcastConfig.BroadcastCallback, View.OnClickListener {

    @ViewId(R.id.cell_account_info)
    private ProfileItem accountInfoCell;
    @ViewId(R.id.cell_service_phone)
    private ProfileItem serviceCell;
    @ViewId(R.id.cell_alarm)
    private ProfileItem alarmCell;
    @ViewId(R.id.cell_lock_screen)
    private ProfileItem lockScreenCell;
    @ViewId(R.id.cell_clear_data)
    private ProfileItem clearDataCell;
    @ViewId(R.id.cell_message)
    private ProfileItem messageCell;
    @ViewId(R.id.cell_about)
    private ProfileItem aboutCell;
    @ViewId(R.id.cell_postcard)
    private ProfileItem postcardDisplayCell;
    @ViewId(R.id.cell_live_alert)
    private SwitchProfileItem liveAlertView;
    @ViewId(R.id.btn_logout)
    private Button btnLogout;
    @ViewId(R.id.cell_search)
    private ProfileItem searchCell;
    @ViewId(R.id.cell_scan)
    private ProfileItem scanCell;
    @ViewId(R.id.cell_keynote)
    private ProfileItem keynoteCell;
    @ViewId(R.id.cell_material)
    private ProfileItem materialCell;
    @ViewId(R.id.cell_logistics)
    private ProfileItem logisticsCell;
    @ViewId(R.id.cell_select_course_set)
    private ProfileItem selectCourseSetCell;
    @ViewId(R.id.container_setting)
    private ProfileSettingLayout settingContainer;

    private ClearDataHelper clearDataHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Marked as visited before the view is built.
        getCommonLogic().setProfileVisited();

        initView();
        checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();

        alarmCell.setDesc(AlarmScheduler.getInstance().isQuestionAlarmOpen() ? getString(R.string.alarm_open)
                : getString(R.string.alarm_close));

        // The lock screen description, its statistics and the "new" icon are only refreshed while
        // the cell is shown, which initView decides from SwitchLogic. The statistic is logged on
        // every resume, not on click.
        if (lockScreenCell.getVisibility() == View.VISIBLE) {
            String courseSetName = AppConfig.getInstance().getCourseSet().getPrefix();
            lockScreenCell.setDesc(CommonLogic.getInstance().isLockScreenSwitchOff(courseSetName) ? "未开启" : "已开启");
            if (CommonLogic.getInstance().isLockScreenSwitchOff(courseSetName)) {
                getStatistics().logPersonalButtonClick("错题锁屏未开启");
            } else {
                getStatistics().logPersonalButtonClick("错题锁屏已开启");
            }

            // Passes 0 when there is nothing new instead of calling hideRemind.
            lockScreenCell.showRemind(getCommonLogic().isLockScreenHasNew() ? R.drawable.icon_new : 0);
        }

        // Re-evaluated on each resume so the remind dot follows changes made on other screens.
        if (getCommonLogic().isAboutHasNew()) {
            aboutCell.showRemind();
        } else {
            aboutCell.hideRemind();
        }

        refreshDataInProfile();
    }

    private void initView() {
        UniConfig config = AppConfig.getInstance().getConfig();

        renderAccountInfoView();

        accountInfoCell.setOnClickListener(this);

        keynoteCell.setOnClickListener(this);

        materialCell.setOnClickListener(this);

        searchCell.setOnClickListener(this);

        scanCell.setOnClickListener(this);

        logisticsCell.setOnClickListener(this);

        serviceCell.setOnClickListener(this);

        selectCourseSetCell.setOnClickListener(this);

        // The click listener below is set even when the cell is hidden.
        if (!SwitchLogic.isLotteryCardOn()) {
            postcardDisplayCell.setVisibility(View.GONE);
        }
        postcardDisplayCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatistics().logPersonalButtonClick("明信片");
                MobclickAgent.onEvent(getBaseContext(), "cardbox");
                ActivityUtils.toActivity(getActivity(), PostcardDisplayActivity.class);
            }
        });
        alarmCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatistics().logPersonalButtonClick("闹钟修改");
                MobclickAgent.onEvent(getBaseContext(), "daliy_remind");
                ActivityUtils.toActivity(getActivity(), AlarmSettingActivity.class);
            }
        });
        if (!SwitchLogic.isLockScreenOn()) {
            lockScreenCell.setVisibility(View.GONE);
        }
        lockScreenCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStatistics().logPersonalButtonClick("错题锁屏设置");
                ActivityUtils.toActivity(getActivity(), LockScreenSettingActivity.class);
            }
        });

        messageCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getBaseContext(), "notice");
                ActivityUtils.toMessages(getActivity());
            }
        });

        /* sikao, 数据清空 */
        if (config.isSikao()) {
            clearDataHelper = new ClearDataHelper(getActivity());

            clearDataCell.setVisibility(View.VISIBLE);
            clearDataCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearData();
                }
            });
        }

        boolean courseSetSelectVisible;
        // The course set cell is shown only when at least one course set exists; an empty list
        // hides it and leaves it out of the divider choice below.
        if (CourseSetManager.getInstance().getCourseSetList().size() > 0) {
            selectCourseSetCell.setVisibility(View.VISIBLE);
            renderCourseSet();
            courseSetSelectVisible = true;
        } else {
            selectCourseSetCell.setVisibility(View.GONE);
            courseSetSelectVisible = false;
        }

        settingContainer.setDelegate(settingLayoutDelegate);
        settingContainer.render(config);

        // update divider
        if (settingContainer.getVisibility() != View.VISIBLE) {
            ProfileItem lastItem = messageCell;
            if (config.isSikao()) {
                lastItem = clearDataCell;
            }
            if (courseSetSelectVisible) {
                lastItem = selectCourseSetCell;
            }

            lastItem.showDivider(false);
        }

        aboutCell.setName("关于" + getString(R.string.app_name));
        aboutCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "about_vallenix");
                ActivityUtils.toActivity(ProfileActivity.this, AboutActivity.class);
            }
        });

        // The password is cleared before going to login, and this activity finishes so back does
        // not return to the profile of a logged-out user.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(getActivity(), "exit");
                getUserLogic().clearUserPassword();
                ActivityUtils.toLogin(getActivity());
                finish();
            }
        });

        // The stored state is applied before the listener is attached, so this initial setChecked
        // cannot reach the listener and toggle the live alarm.
        liveAlertView.setChecked(PrefStore.getInstance().isLiveAlarmOpen());
        liveAlertView.setCheckListener(new SwitchProfileItem.OnCheckListener() {

            @Override
            public void onChecked(boolean checked) {
                if (checked) {
                    MobclickAgent.onEvent(getActivity(), "lecture_remind_open");
                    ((UniRuntime) UniRuntime.getInstance()).openLiveAlarm();
                } else {
                    MobclickAgent.onEvent(getActivity(), "lecture_remind_close");
                    ((UniRuntime) UniRuntime.getInstance()).closeLiveAlarm();
                }
            }
        });

        renderUnreadMessage();

    }

    private void renderAccountInfoView() {
        String account = getUserLogic().getUserAccount();
        // U+3000 is the full-width ideographic space, put in front of the account name.
        accountInfoCell.setDesc("\u3000" + account);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 14 refreshes the unread count whatever the result code; every other request
        // below only acts on RESULT_OK.
        if (requestCode == RequestConst.VIEW_MESSAGES) {
            updateUnreadMessageCount();
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestConst.SELECT_QUIZ) {
                onQuizUpdate();
            } else if (requestCode == RequestConst.SELECT_SCHOOL
                    || requestCode == RequestConst.EDIT_NICK
                    || requestCode == RequestConst.SELECT_RANGE) {
                // Request 5 counts as a full quiz update only for the gaozhong and chuzhong
                // configs; for any other config, and for requests 7 and 8, only the "info changed"
                // toast is shown.
                if (requestCode == RequestConst.SELECT_SCHOOL
                        && (AppConfig.getInstance().isGaozhong() || AppConfig.getInstance().isChuzhong())) {
                    onQuizUpdate();
                } else {
                    tipUserInfoChanged();
                }
            } else if (6 == requestCode) {
                onCourseSetUpdate();
            }
        }
        // The base class gets the result after the handling here, for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void onCourseSetUpdate() {
        renderCourseSet();
    }

    private void renderCourseSet() {
        // A null course set leaves the previous description on the cell unchanged.
        CourseSet courseSet = CourseSetManager.getInstance().getCurrentCourseSet(true);
        if (courseSet != null) {
            selectCourseSetCell.setDesc(courseSet.getName());
        }
    }

    /**
     * The fetched count goes into the cache first, because renderUnreadMessage reads its numbers
     * back through CommonLogic rather than from this response.
     */
    private void updateUnreadMessageCount() {
        new GetMergeMessageApi() {
            @Override
            protected void onSuccess(MergeMessage mergeMessage) {
                CacheLogic.getInstance().updateUnreadMessageCount(mergeMessage.getUnreadMessageNum());
                renderUnreadMessage();
            }
        }.call(getActivity());
    }

    /**
     * Besides the toast, the profile cache is told about the change and "update.quiz" is broadcast
     * locally so other screens can reload.
     */
    private void onQuizUpdate() {
        tipUserInfoChanged();
        getCacheLogic().onQuizUpdateInProfile();
        mContextDelegate.sendLocalBroadcast("update.quiz");
    }

    private void tipUserInfoChanged() {
        UIUtils.toast(getActivity(), R.string.user_center_info_changed_tip);
    }

    private void refreshDataInProfile() {
        updateQuizRangeIfNeeded();
        updateOptionalKeypointCountIfNeeded();
    }

    /**
     * Runs on every resume. afterDecode stores each decoded range in PrefStore, and
     * getCachedResult hands the stored range back to the API, so cached and fresh results come
     * from the same place.
     */
    private void updateQuizRangeIfNeeded() {
        new GetQuizRangeApi() {
            @Override
            protected void afterDecode(QuizRange quizRange) {
                super.afterDecode(quizRange);
                ProfileActivity.this.getDataSource().getPrefStore().setQuizRange(quizRange);
            }

            @Override
            protected void onSuccess(QuizRange quizRange) {
                super.onSuccess(quizRange);
                // The settings rows show quiz range and optional keypoint data, so both requests
                // redraw the container when they succeed.
                settingContainer.update();
            }

            @Override
            public QuizRange getCachedResult() {
                return ProfileActivity.this.getDataSource().getPrefStore().getQuizRange();
            }
        }.call(getActivity());
    }

    private void updateOptionalKeypointCountIfNeeded() {
        new GetCourseSetOptionalKeypointCountApi() {
            @Override
            protected void onSuccess(Map<Integer, Integer> result) {
                super.onSuccess(result);
                settingContainer.update();
            }
        }.call(getActivity());
    }

    /**
     * Both the version info and the check time are stored only on success; a failure is just
     * logged, so the last check time stays as it was.
     */
    private void checkUpdate() {
        new GetVersionInfoApi() {
            @Override
            protected void onSuccess(VersionInfo result) {
                ProfileActivity.this.getDataSource().getPrefStore().setVersionInfo(result);
                ProfileActivity.this.getDataSource().getPrefStore().setLastTimeCheckClientUpdate(System.currentTimeMillis());
                mContextDelegate.sendLocalBroadcast("update.version.info");
            }

            @Override
            protected void onFailed(ApiException exception) {
                L.e(this, exception);
            }
        }.call(getActivity());

    }

    /**
     * Viewed messages are only subtracted once the messages page has been visited. Example: 5
     * unread and 3 viewed shows the remind dot; 5 unread with no visit yet compares 5 against 0
     * and also shows it; 3 unread and 3 viewed hides it.
     */
    private void renderUnreadMessage() {
        int unreadMessageCount = getCommonLogic().getUnreadMessageCount();
        int viewedUnreadMessageCount = 0;
        if (getCommonLogic().isMessagesVisited()) {
            viewedUnreadMessageCount = getCommonLogic().getViewedUnreadMessageCount();
        }
        L.d("message", "unread message count: " + unreadMessageCount);
        L.d("message", "viewed unread message count: " + viewedUnreadMessageCount);
        if (unreadMessageCount > viewedUnreadMessageCount) {
            messageCell.showRemind();
        } else {
            messageCell.hideRemind();
        }
    }

    private void clearData() {
        clearDataHelper.check();
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig().addConfig("DIALOG_BUTTON_CLICKED", this)
                .addConfig("update.unread.message.count", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Only the two actions added in onCreateBroadcastConfig arrive here on this class's
        // behalf; super.onBroadcast still runs afterwards for every action.
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent broadcast = new DialogButtonClickIntent(intent);

            if (broadcast.match(this, ClearDataHelper.NoPasswordWarningDialog.class)) {
                ActivityUtils.toActivity(this, EditPasswordActivity.class);
            } else if (broadcast.match(this, ClearDataConfirmDialog.class)) {
                // The password is RSA-encrypted before it goes to the helper; any encryption
                // failure is rethrown unchecked rather than ignored.
                String password = broadcast.getArguments().getString("password");
                try {
                    clearDataHelper.onConfirm(RsaUtils.encrypt(password));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        } else if (intent.getAction().equals("update.unread.message.count")) {
            renderUnreadMessage();
        }

        super.onBroadcast(intent);
    }

    private ProfileSettingLayout.ProfileSettingLayoutDelegate settingLayoutDelegate =
            new ProfileSettingLayout.ProfileSettingLayoutDelegate() {
        @Override
        public void onCellClick(ProfileSettingLayout.SettingEntry entry) {
            switch (entry) {
                case SCHOOL:
                    getStatistics().logPersonalButtonClick("学校修改");
                    ActivityUtils.toSchoolSelect(getActivity(), true);
                    break;
                case QUIZ_RANGE:
                    getStatistics().logPersonalButtonClick("出题范围修改");
                    ActivityUtils.toQuizRange(getActivity());
                    break;
                // Logs the same label as QUIZ_RANGE, so the two entries cannot be told apart in
                // the statistics.
                case YEAR_RANGE:
                    getStatistics().logPersonalButtonClick("出题范围修改");
                    ActivityUtils.toYearRange(getActivity());
                    break;
                case OPTIONAL_KEYPOINTS:
                    getStatistics().logPersonalButtonClick("选做考点修改");
                    ActivityUtils.toActivity(getActivity(), OptionalKeypointSummaryActivity.class);
                    break;
                case QUIZ:
                    getStatistics().logPersonalButtonClick("目标考试修改");
                    ActivityUtils.toQuizSelect(getActivity(), true, true, false);
                    break;
                case COURSE_SET_KEYPOINT_TREES:
                    getStatistics().logPersonalButtonClick("教材设置");
                    ActivityUtils.toCourseSetKeypointTreeListActivity(getActivity(), false);
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.profile_activity_profile;
    }

    @Override
    protected int getWindowBgResId() {
        return R.color.profile_bg_window;
    }

    /**
     * Only the cells wired with setOnClickListener(this) in initView reach this switch; the other
     * cells have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cell_account_info:
                MobclickAgent.onEvent(getBaseContext(), "userId");
                ActivityUtils.toAccount(getActivity());
                break;
            case R.id.cell_search:
                MobclickAgent.onEvent(getBaseContext(), "search");
                ActivityUtils.toSearch(getActivity(), true);
                break;
            case R.id.cell_scan:
                MobclickAgent.onEvent(getBaseContext(), "flick");
                // The scan help page is shown only the first time; the flag is set before
                // navigating, so later taps go straight to the scanner.
                if (getCommonLogic().isScanHelpTipShowed()) {
                    ActivityUtils.toScan(getActivity(), getCurrentCourseId(), true);
                } else {
                    getCommonLogic().setScanHelpTipShowed();
                    ActivityUtils.toScanHelp(getActivity(), getCurrentCourseId(), true);
                }
                break;
            case R.id.cell_select_course_set:
                ActivityUtils.toCourseSetSelect(getActivity(), true, true, false);
                break;
            case R.id.cell_keynote:
                MobclickAgent.onEvent(getActivity(), "offline_download");
                ActivityUtils.toDownload(getActivity());
                break;
            case R.id.cell_material:
                MobclickAgent.onEvent(getActivity(), "mine_handouts_download");
                ActivityUtils.toMaterialEdit(getActivity());
                break;
            case R.id.cell_logistics:
                MobclickAgent.onEvent(getBaseContext(), "class_address");
                ActivityUtils.toLogisticsList(getActivity());
                break;
            case R.id.cell_service_phone:
                MobclickAgent.onEvent(getBaseContext(), "mine_customer_service");
                // The dialog reads the number from the "phone_number" argument.
                Bundle bundle = new Bundle();
                bundle.putString("phone_number", getString(R.string.phone_number));
                mContextDelegate.showDialog(CallConfirmDialog.class, bundle);
                break;
        }
    }

    private int getCurrentCourseId() {
        return getDataSource().getPrefStore().getCurrentCourseId();
    }
}
