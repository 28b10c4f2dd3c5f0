package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

/**
 * Common part of a keypoint tree node: id, name and whether the keypoint is optional. Subclasses
 * hold the children and the level in the tree.
 */
public abstract class BaseKeypoint<K extends BaseKeypoint<K>> extends BaseData {
    private int id;
    private String name;
    private boolean optional;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isOptional() {
        return optional;
    }

    public abstract K[] getChildren();

    public abstract int getLevel();

    public abstract void setLevel(int level);
}
