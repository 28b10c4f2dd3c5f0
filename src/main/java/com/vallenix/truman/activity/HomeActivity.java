/*
 * Hosts the app's three main tabs in a TabHost, each running its own activity, and manages a red
 * dot on the profile tab. onCreate builds every tab indicator from one layout, keeps the profile
 * tab's dot in mUpdateOrMsgNewView, and forwards lifecycle calls to HomeDelegate. The dot's state
 * persists in PrefStore under "tip.mine.new.red". Broadcasts about unread messages or version info
 * set it, onResume restores it, and opening the settings tab clears it. Tab switches also log
 * analytics events.
 */
package com.vallenix.truman.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.vallenix.android.common.activity.FbActivity;
import com.vallenix.android.common.broadcast.BroadcastConfig;
import com.vallenix.android.common.delegate.context.FbContextDelegate;
import com.vallenix.android.common.delegate.context.IDelegatable;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.activity.portal.LecturesActivity;
import com.vallenix.android.uni.activity.portal.UniHomeActivity;
import com.vallenix.android.uni.activity.profile.ProfileActivity;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.logic.CommonLogic;
import com.umeng.analytics.MobclickAgent;

public class HomeActivity extends TabActivity implements IDelegatable, BroadcastConfig.BroadcastCallback {
    /**
     * Tags passed to newTabSpec and compared in the tab-change listener to tell which tab became
     * current.
     */
    public static final String TAB_LECTURES = "lectures";
    public static final String TAB_MY_LECTURES = "my_lectures";
    public static final String TAB_DOWNLOADS = "downloads";
    public static final String TAB_SETTINGS = "settings";

    /**
     * Receives the forwarded onCreate, onResume, onPause and onDestroy calls.
     */
    private HomeDelegate mHomeDelegate;

    /**
     * Red dot inside the profile tab's indicator; its visibility mirrors the persisted
     * "tip.mine.new.red" flag.
     */
    private ImageView mUpdateOrMsgNewView;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        final TabHost tabHost = getTabHost();

        // Registered before any tab is added; only the settings branch touches
        // mUpdateOrMsgNewView, which is assigned before that tab is added.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (TAB_LECTURES.equals(tabId)) {
                    MobclickAgent.onEvent(getBaseContext(), "main_tab_exam");
                } else if (TAB_MY_LECTURES.equals(tabId)) {
                    MobclickAgent.onEvent(getBaseContext(), "main_tab_lecture");
                } else if (TAB_SETTINGS.equals(tabId)) {
                    mUpdateOrMsgNewView.setVisibility(View.GONE);
                    // Clearing the persisted flag as well stops onResume from showing the dot
                    // again once the user has looked.
                    PrefStore.getInstance().resetTipShowed("tip.mine.new.red");
                    MobclickAgent.onEvent(getBaseContext(), "main_tab_mine");
                }
            }
        });

        Intent intent;
        View tabIndicatorView;
        TabHost.TabSpec spec;

        // 小U课堂、名校直播间
        intent = new Intent();
        intent.setClass(this, UniHomeActivity.class);
        tabIndicatorView = getLayoutInflater().inflate(R.layout.tab_item_icon, null);
        ImageView iconView = (ImageView) tabIndicatorView.findViewById(R.id.tab_item_icon);
        iconView.setImageResource(R.drawable.tab_question);
        TextView textView = (TextView) tabIndicatorView.findViewById(R.id.tab_item_text);
        textView.setText(R.string.home_tab_question);
        // The Intent content makes the TabHost run UniHomeActivity inside this tab; the other two
        // tabs follow the same pattern.
        spec = tabHost.newTabSpec(TAB_LECTURES).setIndicator(tabIndicatorView).setContent(intent);
        tabHost.addTab(spec);

        // 视频课列表
        tabIndicatorView = getLayoutInflater().inflate(R.layout.tab_item_icon, null);
        iconView = (ImageView) tabIndicatorView.findViewById(R.id.tab_item_icon);
        iconView.setImageResource(R.drawable.tab_lecture);
        textView = (TextView) tabIndicatorView.findViewById(R.id.tab_item_text);
        textView.setText(R.string.home_tab_live);
        intent = new Intent(this, LecturesActivity.class);
        spec = tabHost.newTabSpec(TAB_MY_LECTURES).setIndicator(tabIndicatorView).setContent(intent);
        tabHost.addTab(spec);

        // 个人设置
        tabIndicatorView = getLayoutInflater().inflate(R.layout.tab_item_icon, null);
        iconView = (ImageView) tabIndicatorView.findViewById(R.id.tab_item_icon);
        iconView.setImageResource(R.drawable.tab_settings);
        textView = (TextView) tabIndicatorView.findViewById(R.id.tab_item_text);
        textView.setText(R.string.home_tab_self);
        // Only this indicator's dot is kept; the other tabs' layouts are inflated from the same
        // resource but their dot views are ignored.
        mUpdateOrMsgNewView = (ImageView) tabIndicatorView.findViewById(R.id.profileRemind);
        intent = new Intent(this, ProfileActivity.class);
        spec = tabHost.newTabSpec(TAB_SETTINGS).setIndicator(tabIndicatorView).setContent(intent);
        tabHost.addTab(spec);

        mHomeDelegate = new HomeDelegate();
        // Created after the tabs exist and given the same saved state this activity received.
        mHomeDelegate.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the dot from the persisted flag, since onBroadcast may have set it while this
        // screen was not visible.
        if (PrefStore.getInstance().isTipShowed("tip.mine.new.red")) {
            mUpdateOrMsgNewView.setVisibility(View.VISIBLE);
        } else {
            mUpdateOrMsgNewView.setVisibility(View.GONE);
        }
        mHomeDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHomeDelegate.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHomeDelegate.onDestroy();
    }

    @Override
    public void onBroadcast(Intent intent) {
        boolean showRedPoint = false;
        // While the settings tab is current, no dot is shown or persisted, because the user is
        // already looking at that screen.
        boolean isTabSettings = TAB_SETTINGS.equals(getTabHost().getCurrentTabTag());
        if (isTabSettings) {
            return;
        }

        if ("update.unread.message.count".equals(intent.getAction())) {
            int totalCount = CommonLogic.getInstance().getUnreadMessageCount();
            // Viewed messages count only once the messages screen has been visited. For example, 5
            // unread with 3 viewed shows the dot, and before any visit, any unread count above 0
            // shows it.
            int viewedCount = CommonLogic.getInstance().isMessagesVisited() ? CommonLogic.getInstance()
                    .getViewedUnreadMessageCount() : 0;

            if (totalCount > viewedCount) {
                showRedPoint = true;
            }
        } else if ("update.version.info".equals(intent.getAction())) {
            if (CommonLogic.getInstance().isAboutHasNew()) {
                showRedPoint = true;
            }
        }

        // The dot is only switched on here; turning it off happens when the settings tab is
        // selected.
        if (showRedPoint) {
            mUpdateOrMsgNewView.setVisibility(View.VISIBLE);
            PrefStore.getInstance().setTipShowed("tip.mine.new.red");
        }
    }

    @Override
    public BroadcastConfig onCreateBroadcastConfig() {
        // Pairs both actions with this activity as callback, so either one arrives at onBroadcast.
        return new BroadcastConfig().addConfig("update.unread.message.count", this)
                .addConfig("update.version.info", this);
    }

    /**
     * Minimal delegate for an activity that is not an FbActivity: getActivity and getLoaderManager
     * return null, isActivityDestroyed returns false, and restoring state or starting activities
     * for a result does nothing.
     */
    private class HomeDelegate extends FbContextDelegate {

        @Override
        public FbActivity getActivity() {
            return null;
        }

        @Override
        public boolean isActivityDestroyed() {
            return false;
        }

        @Override
        protected IDelegatable getDelegatingComponent() {
            // Points the delegate at this activity, which supplies the broadcast config and
            // callback.
            return HomeActivity.this;
        }

        @Override
        protected void onRestoreSavedInstanceState(Bundle savedInstanceState) {

        }

        @Override
        protected void startActivityForResult(Intent intent, int requestCode) {

        }

        @Override
        public LoaderManager getLoaderManager() {
            return null;
        }
    }
}
