/*
 * Stand-in for the WeChat SDK (not served): hands out an IWXAPI for an app id. Like the SDK, the
 * handle talks to the WeChat app (package com.tencent.mm) only through intents: WeChat counts as
 * installed when the device has that package (here only when a test installs one); then sendReq
 * hands the request to WeChat's entry activity and answers true, else it sends nothing and answers
 * false. handleIntent reads an answer that WeChat sent back to the app (a pay result). Nothing
 * is paid or shared by the stand-in itself.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WeChatApi(context, appId);
    }

    private static class WeChatApi implements IWXAPI {

        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private static final String WECHAT_ENTRY = "com.tencent.mm.plugin.base.stub.WXEntryActivity";
        /**
         * The API level of a WeChat that supports sharing to the timeline and paying.
         */
        private static final int WECHAT_SUPPORT_API = 0x21020001;

        private final Context context;
        private String appId;

        WeChatApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public int getWXAppSupportAPI() {
            return isWXAppInstalled() ? WECHAT_SUPPORT_API : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(WECHAT_PACKAGE, WECHAT_ENTRY);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("_wxapi_appid", appId);
            intent.putExtra("_wxapi_sender_package", context.getPackageName());
            intent.putExtra("_wxapi_basereq_transaction", req.transaction);
            if (req instanceof PayReq) {
                PayReq pay = (PayReq) req;
                intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
                intent.putExtra("_wxapi_payreq_partnerid", pay.partnerId);
                intent.putExtra("_wxapi_payreq_prepayid", pay.prepayId);
                intent.putExtra("_wxapi_payreq_packagevalue", pay.packageValue);
                intent.putExtra("_wxapi_payreq_noncestr", pay.nonceStr);
                intent.putExtra("_wxapi_payreq_timestamp", pay.timeStamp);
                intent.putExtra("_wxapi_payreq_sign", pay.sign);
            } else if (req instanceof SendMessageToWX.Req) {
                SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                intent.putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
                intent.putExtra("_wxapi_sendmessagetowx_req_scene", send.scene);
                intent.putExtra("_wxobject_title", send.message.title);
                intent.putExtra("_wxobject_description", send.message.description);
                if (send.message.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra("_wxwebpageobject_webpageUrl", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                } else if (send.message.mediaObject instanceof WXImageObject) {
                    intent.putExtra("_wximageobject_imagePath", ((WXImageObject) send.message.mediaObject).imagePath);
                }
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || extras.getInt("_wxapi_command_type") != ConstantsAPI.COMMAND_PAY_BY_WX) {
                return false;
            }
            PayResp resp = new PayResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}
