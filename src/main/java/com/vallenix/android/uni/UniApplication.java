package com.vallenix.android.uni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.constant.FbMiscConst;
import com.vallenix.android.common.constant.FbUIConst;
import com.vallenix.android.common.constant.FbUrlConst;
import com.vallenix.android.common.logic.FbCacheLogic;
import com.vallenix.android.common.logic.FbCommonLogic;
import com.vallenix.android.common.logic.FbUserLogic;
import com.vallenix.android.common.singleton.FbSingletonFactory;
import com.vallenix.android.common.util.FbStatistics;
import com.vallenix.android.uni.alarm.AlarmScheduler;
import com.vallenix.android.uni.constant.UIConst;
import com.vallenix.android.uni.constant.UrlConst;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.datasource.PrefStore;
import com.vallenix.android.uni.fragment.dialog.RateGuideFragment;
import com.vallenix.android.uni.logic.CacheLogic;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.logic.UserLogic;
import com.vallenix.android.uni.synchronize.CityListParser;
import com.vallenix.android.uni.util.Statistics;
import com.vallenix.truman.constant.MiscConst;
import com.vallenix.truman.datasource.DbHelper;

/**
 * The application: sets up config, stores and runtime when the process starts, then brings back
 * what lives outside the process (the city list, the alarms, the running downloads).
 */
public class UniApplication extends FbApplication {

    public static UniApplication getInstance() {
        return (UniApplication) me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AppConfig.init();
        DataSource.init();
        UniRuntime.init();
        DbHelper.init(this);

        // The import runs on its own thread and sets the flag only when every city is stored.
        if (!PrefStore.getInstance().isCityInited()) {
            new CityListParser(this).start();
        }
        // System alarms are lost on reboot or reinstall, so they are set again from the stored list.
        AlarmScheduler.getInstance().resetIfNeed();
        if (UserLogic.getInstance().isUserLogin()) {
            ((UniRuntime) UniRuntime.getInstance()).resumeAllDownload();
        }
        // Every submitted exercise counts towards the rate guide (RateGuideFragment.shouldShow).
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                RateGuideFragment.increaseQuestionCount();
            }
        }, new IntentFilter("question.submit.succ"));
    }

    @Override
    public void initSingletonFactory() {
        new UniSingletonFactory();
    }

    private static class UniSingletonFactory extends FbSingletonFactory {

        UniSingletonFactory() {
            FbSingletonFactory.me = this;
        }

        @Override
        public FbUrlConst getUrlConst() {
            return UrlConst.getInstance();
        }

        @Override
        public FbUIConst getUIConst() {
            return UIConst.getInstance();
        }

        @Override
        public FbMiscConst getMiscConst() {
            return MiscConst.getInstance();
        }

        @Override
        public FbCommonLogic getCommonLogic() {
            return CommonLogic.getInstance();
        }

        @Override
        public FbUserLogic getUserLogic() {
            return UserLogic.getInstance();
        }

        @Override
        public FbCacheLogic getCacheLogic() {
            return CacheLogic.getInstance();
        }

        @Override
        public FbStatistics getStatistics() {
            return Statistics.getInstance();
        }
    }
}
