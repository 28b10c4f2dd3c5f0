/*
 * Lazily creates one shared URL configuration that overrides the FbUrlConst host, port and CDN
 * test with values from TrumanUrl.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.constant.FbUrlConst;

public class UrlConst extends FbUrlConst {
    private static UrlConst instance;
    
    public static UrlConst getInstance() {
        if (instance == null) {
            synchronized(UrlConst.class) {
                instance = new UrlConst();
            }
        }
        return instance;
    }
    
    @Override
    protected String getHost() {
        return TrumanUrl.getHost();
    }

    @Override
    protected int getPort() {
        return TrumanUrl.getPort();
    }
    
    @Override
    public boolean isCdnUrl(String url) {
        // Both tests must pass: the fixed domain fragment and the CDN root prefix; a null url
        // throws NullPointerException.
        return url.contains("fbcontent.cn") && url.startsWith(TrumanUrl.getCdnRootUrl());
    }
}
