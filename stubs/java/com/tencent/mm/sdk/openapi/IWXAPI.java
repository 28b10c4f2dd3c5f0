/*
 * Stand-in for the WeChat SDK (not served): the API handle the app gets from WXAPIFactory, with
 * only the members the app calls. The WeChat app is not present here, so the stand-in handle
 * (WXAPIFactory) reports it as not installed and sends nothing.
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);
}
