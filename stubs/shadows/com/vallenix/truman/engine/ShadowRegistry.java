package com.vallenix.truman.engine;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Plain stand-in for the native engine (libstlport_shared, libengine, libtruman_engine), which
 * cannot be had: loads no library and keeps the context registered for the live room and for the
 * replay. ShadowLive and ShadowOfflinePlay start only while theirs is registered.
 */
@Implements(value = Registry.class, isInAndroidSdk = false)
public class ShadowRegistry {
    static Context liveContext;
    static Context offlinePlayContext;

    @Implementation
    protected static void __staticInitializer__() {
        // no native libraries to load
    }

    @Implementation
    protected void registerLive(Context context) {
        liveContext = context;
    }

    @Implementation
    protected void registerOfflinePlay(Context context) {
        offlinePlayContext = context;
    }

    @Implementation
    protected void unRegisterLive() {
        liveContext = null;
    }

    @Implementation
    protected void unRegisterOfflinePlay() {
        offlinePlayContext = null;
    }

    @Resetter
    public static void reset() {
        liveContext = null;
        offlinePlayContext = null;
    }
}
