package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * An order created for buying a lecture.
 */
public class PayOrder extends BaseData {
    private int id;

    public int getId() {
        return id;
    }
}
