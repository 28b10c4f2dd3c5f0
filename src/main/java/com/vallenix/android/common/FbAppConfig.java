package com.vallenix.android.common;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Values that differ per app. The app's subclass supplies them and assigns {@code me} when the app
 * starts.
 */
public abstract class FbAppConfig {
    protected static FbAppConfig me;

    public static FbAppConfig getInstance() {
        return me;
    }

    /**
     * Path segment naming this app in server urls.
     */
    public abstract String getAppIndentity();

    /**
     * Distribution channel of this build.
     */
    public abstract String getVendor();

    /**
     * Whether this is the vallenix brand (its own placeholder images and icons).
     */
    public abstract boolean isVallenix();

    /**
     * The activity that shows a single image; it reads the image url from the "url" extra.
     */
    public abstract Class<? extends Activity> getImageActivityClass();

    /**
     * The versionName of the installed package.
     */
    public String getVersionName() {
        FbApplication app = FbApplication.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}
