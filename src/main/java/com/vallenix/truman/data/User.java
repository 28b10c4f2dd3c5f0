package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * The user a login answers with.
 */
public class User extends BaseData {
    private int id;
    private String nickname;
}
