/*
 * Stand-in for the WeChat SDK (not served): base of the responses WeChat sends back. The app only
 * names the type (IWXAPIEventHandler.onResp); the stand-in never creates one.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
