/*
 * Lets the user pick one of three learning phases, either during login or registration or from the
 * profile, and applies the choice by rewriting the stored config file name, reloading AppConfig
 * and moving push tags to the new course set prefix. The intent flags isLogin and isRegister
 * decide the mode. In those flows a tap switches at once, while from the profile a tap only moves
 * the check mark and the Save button commits it. lastPhaseId, currentPhaseId and lastUser are
 * shared across the click handlers, the dialogs and onResume, where cancelSwitch writes back the
 * config of lastPhaseId. Dialog results come back through onBroadcast rather than direct
 * callbacks.
 */
package com.vallenix.android.uni.activity.profile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.broadcast.intent.DialogButtonClickIntent;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.activity.base.NoBackActivity;
import com.vallenix.android.uni.constant.CourseSetUrl;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.fragment.dialog.AlertDialogFragment;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.lockscreen.LockScreenScheduler;
import com.vallenix.android.uni.logic.SwitchLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.ui.bar.BackAndFinishBar;
import com.vallenix.android.uni.util.ActivityUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LearningPhaseSelectActivity extends NoBackActivity {

    @ViewId(R.id.chuzhong_container)
    private RelativeLayout czContainer;

    @ViewId(R.id.gaozhong_container)
    private RelativeLayout gzContainer;

    @ViewId(R.id.gaokao_container)
    private RelativeLayout gkContainer;

    @ViewId(R.id.checked_left)
    private View backView;

    @ViewId(R.id.chuzhong_check)
    private ImageView czCheck;

    @ViewId(R.id.gaozhong_check)
    private ImageView gzCheck;

    @ViewId(R.id.gaokao_check)
    private ImageView gkCheck;

    @ViewId(R.id.chuzhong)
    private TextView chuzhong;

    @ViewId(R.id.gaozhong)
    private TextView gaozhong;

    @ViewId(R.id.gaokao)
    private TextView gaokao;

    @ViewId(R.id.phase_tip)
    private TextView phaseTip;

    @ViewId(R.id.phase_foot)
    private TextView phaseFoot;

    @ViewId(R.id.title_bar)
    private BackAndFinishBar titleBar;

    /**
     * Rows in index order 0, 1, 2; these indices are the phase ids that getConfigName and
     * getCourseSetId map, so the add order in onCreate must stay in step with them.
     */
    private List<RelativeLayout> phaseList;

    /**
     * Check icons parallel to phaseList, one per phase at the same index.
     */
    private List<ImageView> checkList;

    /**
     * Phase index selected on entry from the profile; stays -1 in the login and register flows, or
     * when AppConfig reports none of the three phases.
     */
    private int lastPhaseId;
    /**
     * Index of the row the user last selected, used by the Save button, the dialogs and
     * onBackPressed.
     */
    private int currentPhaseId;
    private boolean isLogin;
    private boolean isRegister;

    /**
     * Login user captured in switchPhase before a switch, so cancelSwitch can put it back.
     */
    private User lastUser = null;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_learning_phase_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both flags default to false, which means the page was opened from the profile.
        isLogin = getIntent().getBooleanExtra("isLogin", false);
        isRegister = getIntent().getBooleanExtra("isRegister", false);
        lastPhaseId = -1;
        phaseList = new ArrayList<>();
        phaseList.add(czContainer);
        phaseList.add(gzContainer);
        phaseList.add(gkContainer);
        getThemePlugin().applyBackgroundDrawable(czContainer, R.drawable.selector_list_item_bg);
        getThemePlugin().applyBackgroundDrawable(gzContainer, R.drawable.selector_list_item_bg);
        getThemePlugin().applyBackgroundDrawable(gkContainer, R.drawable.selector_list_item_bg);

        checkList = new ArrayList<>();
        checkList.add(czCheck);
        checkList.add(gzCheck);
        checkList.add(gkCheck);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 如果之前未切换的学习阶段过来，切回之前的配置
        cancelSwitch();
    }

    private void initView() {

        titleBar.setTitle("学习阶段");
        render();

        for (int i = 0; i < phaseList.size(); i++) {
            phaseList.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // indexOf on the clicked view gives the phase id, e.g. tapping gkContainer
                    // yields 2.
                    currentPhaseId = phaseList.indexOf(v);
                    // In login and register flows a tap commits straight away; otherwise it only
                    // moves the check mark, and tapping the row already checked does nothing.
                    if (isRegister || isLogin) {
                        switchPhase(getConfigName(currentPhaseId));
                    } else {
                        if (checkList.get(currentPhaseId).getVisibility() != View.VISIBLE) {
                            setCheckIcon(currentPhaseId);
                        }
                    }
                }
            });
        }
    }

    private void render() {

        // In login and register flows every row shows a right arrow instead of a check mark and
        // there is no Save button; isLogin also hides backView.
        if (isLogin || isRegister) {
            if (isLogin) {
                backView.setVisibility(View.INVISIBLE);
            }
            titleBar.setRightText(null);
            chuzhong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            gaozhong.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            gaokao.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
            for (ImageView checkIcon: checkList) {
                checkIcon.setImageResource(R.drawable.icon_arrow_right);
                checkIcon.setVisibility(View.VISIBLE);
            }
        } else {
            titleBar.setRightText(getResources().getString(R.string.save));
            titleBar.setDelegate(new titleBarDelegate());
            phaseTip.setVisibility(View.GONE);
            phaseFoot.setVisibility(View.GONE);
            // Preselects the active phase and records it as lastPhaseId, which onBackPressed
            // compares against and cancelSwitch restores; the gaokao check runs first, so it wins
            // if several report true.
            if (AppConfig.getInstance().isGaokao()) {
                currentPhaseId = phaseList.indexOf(gkContainer);
                setCheckIcon(currentPhaseId);
                lastPhaseId = currentPhaseId;
            } else if (AppConfig.getInstance().isGaozhong()) {
                currentPhaseId = phaseList.indexOf(gzContainer);
                setCheckIcon(currentPhaseId);
                lastPhaseId = currentPhaseId;
            } else if (AppConfig.getInstance().isChuzhong()) {
                currentPhaseId = phaseList.indexOf(czContainer);
                setCheckIcon(currentPhaseId);
                lastPhaseId = currentPhaseId;
            }
        }
    }


    /**
     * Shows the icon at index id and hides the others; an id outside 0 to 2, such as -1, hides all
     * of them.
     */
    public void setCheckIcon(int id) {
        for (int j = 0; j < checkList.size(); j++) {
            if (id == j) {
                (checkList.get(j)).setVisibility(View.VISIBLE);
            } else {
                (checkList.get(j)).setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps a phase index to the course set id compared in onRightClick: 0 gives 53, 2 gives 12,
     * any other value gives 42.
     */
    private int getCourseSetId(int phaseId) {
        return phaseId == 0 ? 53
                : (phaseId == 2 ? 12 : 42);
    }

    /**
     * Maps a phase index to a config file name; 0 and 2 have their own files and any other index
     * falls to configgz.json.
     */
    private String getConfigName(int phaseId) {
        return phaseId == 0 ? "configcz.json" : (phaseId == 2 ? "configgk.json" : "configgz.json");
    }

    @Override
    protected boolean noBack() {
        // The base class's no-back behaviour is switched on only in the login flow.
        return isLogin;
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        return super.onCreateBroadcastConfig().addConfig("DIALOG_BUTTON_CLICKED", this)
                .addConfig("DIALOG_CANCELED", this);
    }

    @Override
    public void onBroadcast(Intent intent) {
        if (intent.getAction().equals("DIALOG_BUTTON_CLICKED")) {
            DialogButtonClickIntent broadcast = new DialogButtonClickIntent(intent);
            // Confirming the discard dialog calls super.onBackPressed directly, skipping the
            // changed-phase check in this class's override.
            if (broadcast.match(this, PhaseChangedDialog.class)) {
                super.onBackPressed();
            } else if (broadcast.match(this, NeedCompleteInfoDialog.class)) {
                // Confirming the reminder performs the switch that switchPhase postponed, then
                // syncs home.
                doSwitch(getConfigName(currentPhaseId));
                toHome();
            }
        } else if (intent.getAction().equals("DIALOG_CANCELED")) {
            DialogButtonClickIntent broadcast = new DialogButtonClickIntent(intent);
            if (broadcast.match(this, NeedCompleteInfoDialog.class)) {
                // Cancelling the reminder only redraws the page; no switch happens.
                render();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (isRegister) {
            getStatistics().logButtonClick("注册学习阶段页", "返回");
        }
        // From the profile, leaving with a selection different from the one on entry asks for
        // confirmation first.
        if (!isLogin && !isRegister && currentPhaseId != lastPhaseId) {
            mContextDelegate.showDialog(PhaseChangedDialog.class);
        } else {
            super.onBackPressed();
        }
    }

    private void switchPhase(String configFileName) {
        // In registration the switch is applied and the user goes on to fill in user info.
        if (isRegister) {
            doSwitch(configFileName);
            toUserInfoEdit();
        } else {
            // Snapshot taken before anything changes so cancelSwitch can restore it.
            lastUser = UserLogic.getInstance().getLoginUser();
            // The reminder check uses the course set id from before the switch; the reminded flag
            // is set right after the dialog is shown, and the switch waits for the dialog's
            // broadcast.
            if (DataSource.getInstance().getPrefStore().isNeedRemind(AppConfig.getInstance().getCourseSetId())) {
                mContextDelegate.showDialog(NeedCompleteInfoDialog.class);
                DataSource.getInstance().getPrefStore().setIsReminded(true);
            } else {
                doSwitch(configFileName);
                toHome();
            }
        }
    }

    private void doSwitch(String configFileName) {
        List<String> oldTags = new LinkedList<>();
        // The old prefix must be read before reloadConfig, since afterwards getCourseSet returns
        // the new course set.
        oldTags.add(AppConfig.getInstance().getCourseSet().getPrefix());

        // Set new CourseSetUrl app prefix
        CourseSetUrl.resetPrefix();
        // Save config file name
        DataSource.getInstance().getPrefStore().setConfigFileName(configFileName);
        // Reload config
        AppConfig.getInstance().reloadConfig();
        // refresh lock screen question
        LockScreenScheduler.getInstance().getLockScreenQuestionsFromServer(true);


        // 删除旧的tag，订阅新的tag
        Context appContext = UniApplication.getInstance().getApplicationContext();
        List<String> tags = new LinkedList<>();
        tags.add(AppConfig.getInstance().getCourseSet().getPrefix());
        // Push subscription moves from the old prefix tag to the new one; delete runs before set,
        // so when both prefixes match the tag ends up subscribed.
        PushManager.delTags(appContext, oldTags);
        PushManager.setTags(appContext, tags);

        // Runs after reloadConfig so the logged phase is the new one.
        doStatisticsLog();
    }


    /**
     * Writes back the config of lastPhaseId, restores lastUser outside registration, moves push
     * tags back to the matching prefix and redraws. It runs on every onResume and rewrites the
     * stored config file name each time.
     */
    private void cancelSwitch() {
        List<String> oldTags = new LinkedList<>();
        oldTags.add(AppConfig.getInstance().getCourseSet().getPrefix());

        // Set new CourseSetUrl app prefix
        CourseSetUrl.resetPrefix();
        // Restore the previous login user
        if (!isRegister && lastUser != null) {
            UserLogic.getInstance().saveLoginUser(lastUser);
        }

        // Save config file name
        DataSource.getInstance().getPrefStore().setConfigFileName(getConfigName(lastPhaseId));
        // Reload config
        AppConfig.getInstance().reloadConfig();

        // 删除旧的tag，订阅新的tag
        Context appContext = UniApplication.getInstance().getApplicationContext();
        List<String> tags = new LinkedList<>();
        tags.add(AppConfig.getInstance().getCourseSet().getPrefix());
        PushManager.delTags(appContext, oldTags);
        PushManager.setTags(appContext, tags);

        render();
    }

    // 同步首页
    public void toHome() {
        // The progress dialog is shown before the caches are cleared and the home request starts.
        getActivity().getContextDelegate().showDialog(ChangeLearningPhaseDialog.class);

        // 清空缓存
        getDataSource().getMemStore().clearCacheVersionCache();
        SwitchLogic.clearCourseSetSwitch();
        // 向后台发起首页请求
        HomeSynchronizer.updateAndCheckAll(getActivity(), true);
    }

    public void toUserInfoEdit() {
        ActivityUtils.toUserInfoEdit(getActivity(), isRegister);
    }

    public void doStatisticsLog() {
        // Page label: isLogin wins over isRegister, and neither means the profile page.
        String page = isLogin ? "登录学习阶段页" : isRegister ? "注册学习阶段页" : "个人中心学习阶段页";
        // Reads the reloaded AppConfig; anything not matched by the first two checks is logged
        // under the last label.
        if (AppConfig.getInstance().isGaokao()) {
            getStatistics().logButtonClick(page, "高考");
        } else if (AppConfig.getInstance().isGaozhong()) {
            getStatistics().logButtonClick(page, "高中同步");
        } else {
            getStatistics().logButtonClick(page, "初中");
        }
    }

    private class titleBarDelegate extends BackAndFinishBar.BackAndFinishBarDelegate {

        @Override
        public void onRightClick() {
            // If the selection maps to the course set already active, e.g. index 2 maps to 12 and
            // AppConfig reports 12, nothing is switched and the user just goes home.
            int courseSetId = AppConfig.getInstance().getCourseSetId();
            if (courseSetId == getCourseSetId(currentPhaseId)) {
                ActivityUtils.toHome(getActivity());
            } else {
                switchPhase(getConfigName(currentPhaseId));
            }
        }
    }

    /**
     * Discard confirmation raised by onBackPressed; its positive button leads onBroadcast to close
     * the page.
     */
    public static class PhaseChangedDialog extends AlertDialogFragment {
        @Override
        protected String getMessage() {
            return "学习阶段已修改，不保存？";
        }

        @Override
        protected String getPositiveButtonLabel() {
            return "不保存";
        }
    }

    /**
     * Reminder raised by switchPhase; positive performs the switch through onBroadcast, cancel
     * redraws.
     */
    public static class NeedCompleteInfoDialog extends AlertDialogFragment {
        @Override
        protected String getTitle() {
            return "切换学习阶段";
        }

        @Override
        protected String getMessage() {
            return "首次切换到其他学习阶段可能需要完善部分信息";
        }

        @Override
        protected String getPositiveButtonLabel() {
            return "确定";
        }

        @Override
        protected String getNegativeButtonLabel() {
            return "取消";
        }
    }

    /**
     * Progress dialog shown by toHome while the switch is applied.
     */
    public static class ChangeLearningPhaseDialog extends ProgressDialogFragment {
        @Override
        protected String getMessage() {
            return "正在切换学习阶段";
        }
    }
}
