package com.vallenix.android.uni.data.protal;

import com.vallenix.android.common.data.BaseData;

/**
 * A sprint module of the practice menu. menuId says which menu entry it fills; type is the sheet
 * type of the exercises it makes: TYPE_PAPER opens sprint papers, TYPE_KEYPOINT practises
 * keypoints. open modules are shown; free ones need no payment.
 */
public class SprintMenuItem extends BaseData {
    public static final int TYPE_PAPER = 51;
    public static final int TYPE_KEYPOINT = 52;

    private int id;
    private int menuId;
    private String name;
    private int type;
    private boolean free;
    private boolean open;

    public int getId() {
        return id;
    }

    public int getMenuId() {
        return menuId;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isFree() {
        return free;
    }

    public boolean isOpen() {
        return open;
    }

    public boolean isPaperType() {
        return type == TYPE_PAPER;
    }

    public boolean isKeypointType() {
        return type == TYPE_KEYPOINT;
    }
}
