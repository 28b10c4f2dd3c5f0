package com.vallenix.android.uni.data.pay;

import com.vallenix.android.common.data.BaseData;

/**
 * A product for sale: duration is the number of months it buys, price in yuan.
 */
public class Product extends BaseData {
    private int id;
    private String name;
    private double price;
    private int duration;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    public int getDuration() {
        return duration;
    }
}
