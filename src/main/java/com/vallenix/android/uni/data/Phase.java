package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

/**
 * A learning phase (course set) of the user. active marks the phases the user studies, last the
 * one used most recently.
 */
public class Phase extends BaseData {
    private int id;
    private String name;
    private boolean active;
    private boolean last;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isLast() {
        return last;
    }
}
