/*
 * A lazily created singleton that returns the current wall-clock time in milliseconds from
 * System.currentTimeMillis.
 */
package com.vallenix.truman.logic;

import com.vallenix.android.uni.logic.UserLogic;

public class TimeLogic {
    private static TimeLogic me;
    private TimeLogic(){}
    public static TimeLogic getInstance() {
        if (me == null) {
            synchronized(UserLogic.class) {
                if (me == null) {
                    me = new TimeLogic();
                }
            }
        }
        return me;
    }
    
    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

}
