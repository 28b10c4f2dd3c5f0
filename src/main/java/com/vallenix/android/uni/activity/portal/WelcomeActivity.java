/*
 * Launch screen. At creation it reports vendor activation once per vendor and finishes itself when
 * it is not the task root. It shows the first available launcher advert if that bitmap is already
 * cached, and the default view otherwise. Each onResume broadcasts a load-start event and then
 * either continues at once, when the intent carries "reference", or schedules the continuation
 * after TIME_SHOW; onPause cancels the scheduled one. The continuation broadcasts load-end and
 * sends logged-in users with a complete profile toward home, and all others through
 * ActivityUtils.afterWelcome.
 */
package com.vallenix.android.uni.activity.portal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.android.uni.api.AdLauncherApi;
import com.vallenix.android.uni.api.portal.StatApi;
import com.vallenix.android.uni.data.User;
import com.vallenix.android.uni.data.UserInfo;
import com.vallenix.android.uni.datasource.BitmapCache;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.logic.LauncherAdLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.synchronize.HomeSynchronizer;
import com.vallenix.android.uni.util.ActivityUtils;
import com.vallenix.android.uni.util.SettingUtils;
import com.vallenix.android.uni.util.Statistics;

import java.util.List;

public class WelcomeActivity extends BaseActivity {

    /**
     * This is the delay in milliseconds before the scheduled jump when no "reference" extra is
     * present.
     */
    private static final long TIME_SHOW = 3000L;
    private static final String LOG_TAG = WelcomeActivity.class.getName();

    @ViewId(R.id.welcome_advert)
    private ImageView advertView;
    @ViewId(R.id.welcome_default)
    private View defaultView;
    /**
     * The delayed jump scheduled by the latest onResume; null once it has run or the screen paused.
     */
    private Runnable pendingJump;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logActiveIfNeeded();

        // finish() only marks the activity to close, so the advert setup below still runs.
        if (!isTaskRoot()) {
            this.finish();
        }

        Bitmap advertBmp = null;
        List<AdLauncherApi.ApiResult.DatasEntity> adverts = LauncherAdLogic.getInstance().getAvailableAdvert();
        // Only the first available advert is used, and only if its bitmap is already cached;
        // nothing is downloaded here.
        if (adverts != null && adverts.size() > 0) {
            String advertUrl = adverts.get(0).getImageUrl();
            advertBmp = BitmapCache.getInstance().getBitmapIfExist(advertUrl);
        }
        if (advertBmp != null) {
            defaultView.setVisibility(View.GONE);
            advertView.setImageBitmap(advertBmp);
            advertView.setVisibility(View.VISIBLE);
        } else {
            defaultView.setVisibility(View.VISIBLE);
            advertView.setVisibility(View.GONE);
        }
    }

    private void logActiveIfNeeded() {
        PrefStore preference = getDataSource().getPrefStore();
        String vendor = AppConfig.getInstance().getVendor();
        String vendorReported = preference.getVendorActiveForStatistics();
        // For example, a null stored vendor or one left by a different vendor triggers the report.
        // The current vendor is then stored, so the next launch skips it.
        if (vendorReported == null || !vendorReported.equals(vendor)) {
            new StatApi("active").call(null);
            Statistics.getInstance().logVendorActive();
            preference.setVendorActiveForStatistics(vendor);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // 广播欢迎页加载开始
        ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast("page.welcom.load.start");

        // 带 reference 参数时立即跳转, 否则延时跳转
        if (getIntent() != null && getIntent().hasExtra("reference")) {
            afterWelcome(UniRuntime.getInstance().isUserLogin());
        } else {
            pendingJump = new Runnable() {
                @Override
                public void run() {
                    // The identity check drops stale jumps. For example, resume posts R1, pause
                    // nulls the field, and a second resume posts R2. When R1 fires, pendingJump is
                    // R2, so R1 returns and only R2 proceeds.
                    if (pendingJump != this) {
                        return;
                    }
                    pendingJump = null;
                    afterWelcome(UniRuntime.getInstance().isUserLogin());
                }
            };
            UniRuntime.getInstance().postRunnableDelayed(pendingJump, TIME_SHOW);
        }
    }

    @Override
    public void onPause() {
        // Clearing the field before pausing makes any jump still queued return without navigating.
        pendingJump = null;
        super.onPause();
    }

    private void afterWelcome(boolean loginStatus) {
        // 广播欢迎页加载结束
        ((UniRuntime) UniRuntime.getInstance())
                .sendLocalBroadCast("page.welcom.load.end");
        if (loginStatus) {
            User user = UserLogic.getInstance().getLoginUser();
            UserInfo userInfo = UserLogic.getInstance().getLoginUserInfo();
            // With a complete profile, the cached home keypoint tree position is deleted before
            // the course-set check leads home. Otherwise ActivityUtils.afterWelcome takes over.
            if (SettingUtils.checkUserCompleteness(getActivity(), user,
                    userInfo, false)) {
                getKeypointLogic().deleteTreePositionCache("home_keypoint_tree_position");
                HomeSynchronizer.checkCourseSetThenGotoHome(getActivity());
            } else {
                ActivityUtils.afterWelcome(getActivity());
            }
        } else {
            ActivityUtils.afterWelcome(getActivity());
            // Only the logged-out branch finishes this activity here.
            getActivity().finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected int getWindowBgResId() {
        return 0;
    }
}
