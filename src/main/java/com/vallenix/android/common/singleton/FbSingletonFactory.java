/*
 * Gives one shared access point to the app's constant holders, logic objects and statistics, with
 * a concrete subclass supplying each getter. getInstance asks FbApplication to set up the factory
 * the first time it is needed.
 */
package com.vallenix.android.common.singleton;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.constant.FbMiscConst;
import com.vallenix.android.common.constant.FbUIConst;
import com.vallenix.android.common.constant.FbUrlConst;
import com.vallenix.android.common.logic.FbCacheLogic;
import com.vallenix.android.common.logic.FbCommonLogic;
import com.vallenix.android.common.logic.FbUserLogic;
import com.vallenix.android.common.util.FbStatistics;

public abstract class FbSingletonFactory {
    /**
     * Volatile so the double-checked read in getInstance sees a fully built factory. Nothing in
     * this class assigns it, so getInstance returns null if initSingletonFactory leaves it unset.
     */
    protected static volatile FbSingletonFactory me;

    public static FbSingletonFactory getInstance() {
        if (me == null) {
            // The second check inside the lock stops two threads that both passed the first check
            // from running the init twice.
            synchronized (FbSingletonFactory.class) {
                if (me == null) {
                    FbApplication.getInstance().initSingletonFactory();
                }
            }
        }

        return me;
    }

    protected FbSingletonFactory() {
    }

    public abstract FbUrlConst getUrlConst();

    public abstract FbUIConst getUIConst();

    public abstract FbMiscConst getMiscConst();

    public abstract FbCommonLogic getCommonLogic();

    public abstract FbUserLogic getUserLogic();

    public abstract FbCacheLogic getCacheLogic();
    
    public abstract FbStatistics getStatistics();
}
