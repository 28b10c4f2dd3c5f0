package com.vallenix.android.uni.data.profile;

/**
 * An entry of a profile selection list; getDesc is the text the list shows for it.
 */
public interface IProfileSelectItem {
    String getDesc();
}
