/*
 * Builds server URLs from a host and port that a subclass supplies: the root URL, an "/android"
 * prefix, and a per-app prefix keyed by the app identity from FbAppConfig.
 */
package com.vallenix.android.common.constant;

import com.vallenix.android.common.FbAppConfig;

public abstract class FbUrlConst {
    public static final String HTTP_PROTOCOL = "http://";

    public static final String GRAYLOG2 = "http://log.service.example/gelf";

    protected abstract String getHost();

    protected abstract int getPort();

    private String getPrefix() {
        return getServerRootUrl() + "/android";
    }

    private String getCourseSetPrefix() {
        return getPrefix() + "/" + FbAppConfig.getInstance().getAppIndentity();
    }

    public String getServerRootUrl() {
        return getPort() == 80 ? HTTP_PROTOCOL + getHost() : HTTP_PROTOCOL + getHost() + ":" + getPort();
    }

    public String getVersionInfoUrl() {
        return getCourseSetPrefix() + "/versions";
    }

    public abstract boolean isCdnUrl(String url);
}
