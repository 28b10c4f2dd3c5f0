package com.vallenix.android.common;

import android.app.Application;

/**
 * Base of the app's Application class and the process-wide Context. The app's subclass creates
 * its FbSingletonFactory in initSingletonFactory, which FbSingletonFactory.getInstance() calls on
 * first use.
 */
public abstract class FbApplication extends Application {
    protected static FbApplication me;

    public static FbApplication getInstance() {
        return me;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        me = this;
    }

    /**
     * Must create the app's FbSingletonFactory subclass and make it the factory's instance.
     */
    public abstract void initSingletonFactory();
}
