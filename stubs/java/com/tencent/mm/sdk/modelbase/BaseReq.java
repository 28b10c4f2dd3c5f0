/*
 * Stand-in for the WeChat SDK (not served): base of the requests the app builds for WeChat
 * (SendMessageToWX.Req, PayReq), with only the members the app uses.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
