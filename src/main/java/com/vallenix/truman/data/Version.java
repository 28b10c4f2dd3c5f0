package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

/**
 * The latest client version the server offers.
 */
public class Version extends BaseData {
    private String current;
    private String url;
    private String changeLog;
}
