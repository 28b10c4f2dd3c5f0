package com.vallenix.android.uni;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.vallenix.android.common.FbAppConfig;
import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.util.IOUtils;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.activity.addon.ImageGalleryActivity;
import com.vallenix.android.uni.config.UniConfig;
import com.vallenix.android.uni.data.course.CourseSet;
import com.vallenix.android.uni.datasource.PrefStore;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The build's settings, read from the assets file that PrefStore names (config.json unless a
 * learning phase chose another one).
 */
public class AppConfig extends FbAppConfig {

    private UniConfig config;

    public static AppConfig getInstance() {
        return (AppConfig) me;
    }

    /**
     * Called once, by UniApplication when the app starts.
     */
    static void init() {
        me = new AppConfig();
    }

    private AppConfig() {
        reloadConfig();
    }

    /**
     * Reads the config file PrefStore names now and hands its public key to RsaUtils. A missing or
     * broken file is a build fault and is rethrown unchecked.
     */
    public void reloadConfig() {
        String fileName = PrefStore.getInstance().getConfigFileName();
        InputStream in = null;
        try {
            in = FbApplication.getInstance().getAssets().open(fileName);
            config = JsonMapper.getDeserializer().fromJson(new InputStreamReader(in, "UTF-8"), UniConfig.class);
            RsaUtils.setPublicKey(config.getRsaPublicKey());
        } catch (Exception e) {
            throw new RuntimeException("cannot read config " + fileName, e);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    public UniConfig getConfig() {
        return config;
    }

    public CourseSet getCourseSet() {
        return config.getCourseSet();
    }

    public int getCourseSetId() {
        return getCourseSet().getId();
    }

    /**
     * The course set's prefix, which names the app in server urls.
     */
    @Override
    public String getAppIndentity() {
        return getCourseSet().getPrefix();
    }

    @Override
    public String getVendor() {
        return config.getVendor();
    }

    @Override
    public boolean isVallenix() {
        return config.isVallenix();
    }

    @Override
    public Class<? extends Activity> getImageActivityClass() {
        return ImageGalleryActivity.class;
    }

    public PackageManager getPackageManager() {
        return FbApplication.getInstance().getPackageManager();
    }

    public String getPackageName() {
        return FbApplication.getInstance().getPackageName();
    }

    public boolean isDebug() {
        return config.isDebug();
    }

    public boolean isDevServer() {
        return config.isDevServer();
    }

    public boolean isInnerTest() {
        return config.isInnerTest();
    }

    public boolean isNotOnline() {
        return config.isNotOnline();
    }

    public boolean isGwy() {
        return config.isGwy();
    }

    public boolean isGaokao() {
        return config.isGaokao();
    }

    public boolean isGaozhong() {
        return config.isGaozhong();
    }

    public boolean isChuzhong() {
        return config.isChuzhong();
    }

    public boolean isMultiQuiz() {
        return config.isMultiQuiz();
    }
}
