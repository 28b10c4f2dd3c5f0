/*
 * Stand-in for the WeChat SDK (not served): the API handle the app gets from WXAPIFactory, with
 * only the members the app calls. See WXAPIFactory for how the stand-in handle behaves.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    /**
     * Reads an answer WeChat sent back in the intent and passes it to the handler; false when the
     * intent holds none.
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
