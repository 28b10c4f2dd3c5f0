package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

/**
 * The explanation of one keypoint; content is UBB text.
 */
public class KeypointDetail extends BaseData {
    private int id;
    private String name;
    private String content;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }
}
