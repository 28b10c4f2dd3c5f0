package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * Paging summary of a list answer.
 */
public class PageInfo extends BaseData {
    private int totalItem;

    public int getTotalItem() {
        return totalItem;
    }
}
