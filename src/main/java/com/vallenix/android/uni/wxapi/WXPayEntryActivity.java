/*
 * Receives WeChat's payment result through the SDK's IWXAPI. handleIntent routes a response to
 * onResp. For a pay response, onResp sends a local broadcast carrying the error code, error
 * message and prepay id. The activity has no layout and finishes as soon as it has handled its
 * intent.
 */
package com.vallenix.android.uni.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.UniRuntime;
import com.vallenix.android.uni.activity.base.BaseActivity;
import com.vallenix.truman.constant.BroadcastConst;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Started by WeChat with the result of a payment; hands it on to PayActivity as the "pay.weixin"
 * local broadcast and closes.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConfig.getInstance().getConfig().getWeChatAppId());
        // handleIntent calls back onReq or onResp on this handler during the call, before finish
        // runs.
        api.handleIntent(getIntent(), this);
        // Nothing is shown, since getLayoutId returns 0, so the activity closes right after
        // handing the result on.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only payment responses are forwarded. Every other response type is dropped.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent(BroadcastConst.ACTION_PAY_WEIXIN);
            intent.putExtra(BroadcastConst.KEY_PAY_WEIXIN_ERROCODE, resp.errCode);
            intent.putExtra(BroadcastConst.KEY_PAY_WEIXIN_ERROMSG, resp.errStr);
            // The cast holds because the type check above admits only pay responses.
            intent.putExtra(BroadcastConst.KEY_PAY_WEIXIN_PREPAYID, ((PayResp) resp).prepayId);
            ((UniRuntime) UniRuntime.getInstance()).sendLocalBroadCast(intent);
        }
    }
}
