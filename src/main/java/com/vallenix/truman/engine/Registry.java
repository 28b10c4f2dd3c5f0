/*
 * The static block loads three native libraries in order the first time Registry is initialized;
 * the register and unregister calls are native.
 */
package com.vallenix.truman.engine;

import android.content.Context;

public class Registry {
    static {
        System.loadLibrary("stlport_shared");
        System.loadLibrary("engine");
        System.loadLibrary("truman_engine");
    }


    public native void registerLive(Context context);
    public native void registerOfflinePlay(Context context);

    public native void unRegisterLive();
    public native void unRegisterOfflinePlay();

}
