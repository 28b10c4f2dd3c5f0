/*
 * Points the shared FbUrlConst base at the host and port from ApeUrl, through one lazily created
 * instance.
 */
package com.vallenix.android.uni.constant;

import com.vallenix.android.common.constant.FbUrlConst;

public class UrlConst extends FbUrlConst {

    private static volatile UrlConst instance;

    /**
     * The volatile field and the second null check inside the lock keep two threads from each
     * creating an instance.
     */
    public static UrlConst getInstance() {
        if (instance == null) {
            synchronized (UrlConst.class) {
                if (instance == null) {
                    instance = new UrlConst();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getHost() {
        return ApeUrl.getHost();
    }

    @Override
    protected int getPort() {
        return ApeUrl.getPort();
    }

    @Override
    public boolean isCdnUrl(String url) {
        return url.contains("fbcontent.cn") && url.startsWith(ApeUrl.getCdnRootUrl());
    }
}
