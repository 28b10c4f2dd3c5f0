/*
 * Reports device facts through one lazily created instance that holds the process-wide Context:
 * the ANDROID_ID, the SDK level, the external storage directory and its mount state, the camera
 * feature, and connectivity. getInstance uses double-checked locking so only one instance is
 * built. It takes FbApplication.getInstance(), so its first call must come after the application's
 * onCreate has set that. The network flags are cached fields, and isNetworkAvailable and
 * isWifiAvailable each refresh them before reading.
 */
package com.vallenix.android.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

/**
 * Facts about the device: its id, platform level, storage, camera and network.
 */
public class DeviceConfig {
    /**
     * Volatile, so a thread that sees a non-null reference also sees the fully constructed
     * instance.
     */
    private static volatile DeviceConfig me;

    private final Context context;
    private boolean networkAvailable;
    private boolean wifiAvailable;

    private DeviceConfig(Context context) {
        this.context = context;
    }

    public static DeviceConfig getInstance() {
        if (me == null) {
            synchronized (DeviceConfig.class) {
                if (me == null) {
                    me = new DeviceConfig(FbApplication.getInstance());
                }
            }
        }
        return me;
    }

    /**
     * The device's ANDROID_ID.
     */
    public String getDeviceId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The SDK level of the platform.
     */
    public int getPlatformCode() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The app's own directory on external storage; null while that storage is unavailable.
     */
    public File getStoreDir() {
        return context.getExternalFilesDir(null);
    }

    public boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public boolean hasCamera() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /**
     * Reads the state of the active network again.
     */
    public void initNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        networkAvailable = info != null && info.isConnected();
        // Wi-Fi counts only when a network is connected, and the && stops getType from being
        // called on a null info.
        wifiAvailable = networkAvailable && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isNetworkAvailable() {
        initNetworkInfo();
        return networkAvailable;
    }

    public boolean isWifiAvailable() {
        initNetworkInfo();
        return wifiAvailable;
    }
}
