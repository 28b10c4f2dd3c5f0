/*
 * Lets a type expose an int id through one shared getId method.
 */
package com.vallenix.android.uni.data;

public interface IIdentifiable {
    public int getId();
}
