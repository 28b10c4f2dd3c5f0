/*
 * Stand-in for the WeChat SDK (not served): hands out an IWXAPI for an app id. The WeChat app is
 * not installed here, so the handle answers "not installed" (support level 0), keeps the app id
 * given to registerApp, and sendReq sends nothing and answers false.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new AbsentWeChatApi(appId);
    }

    private static class AbsentWeChatApi implements IWXAPI {

        private String appId;

        AbsentWeChatApi(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return false;
        }

        @Override
        public int getWXAppSupportAPI() {
            return 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            return false;
        }
    }
}
