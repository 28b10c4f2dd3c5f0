package com.vallenix.android.uni.data.profile;

import com.vallenix.android.common.data.BaseData;

/**
 * Another app recommended in the app list: opened by androidPackage when installed, otherwise its
 * download page url is opened.
 */
public class AppRecommendation extends BaseData {
    private String name;
    private String desc;
    private String iconUrl;
    private String url;
    private String androidPackage;

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getAndroidPackage() {
        return androidPackage;
    }
}
