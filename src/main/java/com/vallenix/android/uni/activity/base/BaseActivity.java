/*
 * Common base for the app's activities. It hides the support action bar on creation, reports each
 * resume and pause to Umeng analytics under the concrete subclass's name, and plays a top-down
 * exit animation on finish when the launching intent asks for it. It connects the framework hooks
 * to this app by supplying the application singleton, a UniActivityDelegate and the DataSource. It
 * also exposes singleton logic, statistics and theme helpers, so subclasses reach shared state
 * through one place.
 */
package com.vallenix.android.uni.activity.base;

import android.content.Intent;
import android.os.Bundle;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.util.AnimUtils;
import com.vallenix.android.common.util.L;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.delegate.context.BaseActivityDelegate;
import com.vallenix.android.uni.delegate.context.UniActivityDelegate;
import com.vallenix.android.uni.logic.CacheLogic;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.CourseLogic;
import com.vallenix.android.uni.logic.KeypointLogic;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.storage.DataTable;
import com.vallenix.android.uni.theme.ThemeConfig;
import com.vallenix.android.uni.util.Statistics;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FbActivity {

    private static final String LOG_TAG = BaseActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme provides no action bar, so the check
        // must come before hide().
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        L.d(LOG_TAG, getClass().getName() + " resume");
        // The page name is the runtime subclass name, so each concrete screen is counted
        // separately; onPause must end the page under the same name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        L.d(LOG_TAG, getClass().getName() + " pause");
        // This mirrors onResume in reverse order: the page ends before the session pause is
        // reported.
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // The extra defaults to false, so activities launched without it keep the normal exit
        // transition; the animation is applied after super.finish() so it affects this exit.
        if (getIntent().getBooleanExtra("anim_up_down", false)) {
            AnimUtils.activityExitAnimTopDown(this);
        }
    }

    @Override
    protected UniApplication getApp() {
        return UniApplication.getInstance();
    }

    @Override
    protected BaseActivityDelegate onCreateActivityDelegate() {
        return new UniActivityDelegate(this);
    }

    @Override
    protected DataSource getDataSource() {
        // The superclass result is narrowed to the app's DataSource, so getUserDataTable and
        // subclasses can call its methods directly.
        return (DataSource) super.getDataSource();
    }

    protected UserLogic getUserLogic() {
        return UserLogic.getInstance();
    }

    protected CourseLogic getCourseLogic() {
        return CourseLogic.getInstance();
    }

    @Override
    protected CommonLogic getCommonLogic() {
        return CommonLogic.getInstance();
    }

    protected CacheLogic getCacheLogic() {
        return CacheLogic.getInstance();
    }

    @Override
    public void onBroadcast(Intent intent) {
        // Subclasses such as BaseLoginActivity handle their own actions and fall back to this for
        // the rest.
        super.onBroadcast(intent);
    }

    protected QuestionLogic getQuestionLogic() {
        return QuestionLogic.getInstance();
    }

    protected KeypointLogic getKeypointLogic() {
        return KeypointLogic.getInstance();
    }

    @Override
    public boolean isThemeEnable() {
        return ThemeConfig.getInstance().isThemable(this);
    }

    /**
     * This gives anonymous listeners and API callbacks in subclasses a handle to the activity
     * without writing the outer-class qualifier.
     */
    protected BaseActivity getActivity() {
        return this;
    }

    protected Statistics getStatistics() {
        return Statistics.getInstance();
    }

    protected DataTable getUserDataTable() {
        return getDataSource().getUserDataTable();
    }
}
