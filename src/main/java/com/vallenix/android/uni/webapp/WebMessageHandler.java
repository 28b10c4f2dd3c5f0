/*
 * Handler subclass receiving WebAppApi Messages, plus raw postMessage JSON through onMessage.
 */
package com.vallenix.android.uni.webapp;

import android.os.Handler;

/**
 * WebMessageHandler是WebAppApi接收到WebMessage后如何进行相应处理的抽象类，实现进行Web页面间消息传递的机制.
 */
public abstract class WebMessageHandler extends Handler {

    public abstract void onMessage(String jsonData);

}
