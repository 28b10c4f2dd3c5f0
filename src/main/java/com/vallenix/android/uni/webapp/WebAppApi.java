/*
 * Bridges JavaScript in a WebView to native code through @JavascriptInterface methods. Most of
 * these methods take a Base64 JSON argument carrying an "arguments" list and a "callback" name.
 * They turn it into an android.os.Message whose what code and Bundle, including a javascript:
 * callback URL, go to the handlers registered under "GeneralShareWebApp". postMessage instead
 * passes raw JSON to the handlers registered under the message's name. Handlers must be added
 * through addEventHandler before the page calls in, or the calls reach nobody.
 */
package com.vallenix.android.uni.webapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RsaUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.activity.webapp.BaseWebAppActivity;
import com.vallenix.android.uni.constant.ApeUrl;
import com.vallenix.android.uni.datasource.DataSource;
import com.vallenix.android.uni.fragment.dialog.ProgressDialogFragment;
import com.vallenix.android.uni.logic.CommonLogic;
import com.vallenix.android.uni.util.KeyboardUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * WebApp的API类，通过JavascriptInterface实现js调用本地方法的接口。 getVersion: 返回程序的versionName，{version}. encrypt:
 * 使用RSA算法对字符串加密，参数为{password}, 返回{password}. finish: 关闭当前Activity. showKeyboard/hideKeyboard:
 * 显示/隐藏键盘. toast: 显示toast提示，参数为{message}.
 */
public class WebAppApi {

    private WebView webView;

    private BaseWebAppActivity mContext;

    /**
     * Maps an event name to its handlers in registration order. "GeneralShareWebApp" receives the
     * Message-based calls; other names receive postMessage JSON.
     */
    private Map<String, List<WebMessageHandler>> handlers;

    /**
     * Maps a package name to the share type string reported to the page; only packages in this
     * table are offered as targets.
     */
    private static Map<String, String> shareList = new HashMap<String, String>();
    static {
        shareList.put("com.tencent.mm", "WeChat");
        shareList.put("com.sina.weibo", "SinaWeibo");
        shareList.put("com.tencent.mobileqq", "QQ");
        shareList.put("com.qzone", "Qzone");
        shareList.put("com.android.mms", "SMS");
        shareList.put("com.android.email", "Mail");
        shareList.put("com.renren.mobile.android", "RenRen");
        shareList.put("com.alibaba.android.babylon", "LaiWang");
    }
    /**
     * Activity class names left out even when their package is in shareList.
     */
    private static final Set<String> shareActivityBlackSet = new HashSet<String>();
    static {
        shareActivityBlackSet
                .add("com.tencent.mobileqq.activity.qfileJumpActivity");
    }

    /**
     * Maps a share type to its resolved activity. checkShareList fills it and doShare reads it;
     * entries are added or overwritten but never removed.
     */
    private Map<String, ResolveInfo> sharePkgList;

    /**
     * The dialog text is the "message" entry of the Bundle that loading() passes to showDialog.
     */
    public static class LoadingDialog extends ProgressDialogFragment {
        @Override
        public String getMessage() {
            return getArguments().getString("message");
        }
    }

    public WebAppApi(BaseWebAppActivity context, WebView webView) {
        this.mContext = context;
        this.webView = webView;
        this.handlers = new HashMap<String, List<WebMessageHandler>>();
        this.sharePkgList = new HashMap<String, ResolveInfo>();
    }

    /**
     * Registering the same handler twice makes it run twice for each event.
     */
    public void addEventHandler(String evtName, WebMessageHandler h) {
        List<WebMessageHandler> evtHandlers = this.handlers.get(evtName);
        if (evtHandlers == null) {
            evtHandlers = new ArrayList<WebMessageHandler>();
            this.handlers.put(evtName, evtHandlers);
        }
        evtHandlers.add(h);
    }

    /**
     * 显示toast提示
     */
    @JavascriptInterface
    public void toast(String arg) {
        Map<String, Object> map = decode(arg);
        Message message = new Message();
        // Handlers tell requests apart by this code. The callback array holds null in the first
        // slot and a fixed string in the second.
        message.what = 14;
        Bundle data = new Bundle();
        data.putString("message", (String) getArgument(map, "message"));
        data.putString("url", getCallback(map, new Object[]{null, "成功"}));
        message.setData(data);
        this.sendMessage("GeneralShareWebApp", message);
    }

    /**
     * 显示键盘
     */
    @JavascriptInterface
    public void showKeyboard() {
        if (mContext instanceof Activity) {
            View view = mContext.findViewById(android.R.id.content);
            KeyboardUtils.showSoftKeyBoard(mContext, view);

        }
    }

    /**
     * 隐藏键盘
     */
    @JavascriptInterface
    public void hideKeyboard() {
        if (mContext instanceof Activity) {
            View view = mContext.findViewById(android.R.id.content);
            KeyboardUtils.hideSoftKeyboard(mContext, view);
        }
    }

    /**
     * 关闭挂载WebApp的Activity
     */
    @JavascriptInterface
    public void finish() {
        this.mContext.finish();
    }

    @JavascriptInterface
    public boolean canGoBack() {
        return webView.canGoBack();
    }

    /**
     * 显示loading
     */
    @JavascriptInterface
    public void loading(final String message) {
        // Bridge calls do not run on the UI thread, so dialog changes are posted to it.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle();
                data.putString("message", message);
                mContext.getContextDelegate().showDialog(LoadingDialog.class, data);
            }
        });
    }

    /**
     * 隐藏loading
     */
    @JavascriptInterface
    public void dismissLoading() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mContext.getContextDelegate().dismissDialog(LoadingDialog.class);
            }
        });
    }

    /**
     * 当收到web端的postMessage事件后，对所有的WebMessageHandler的onMessage方法进行调用。
     * 
     * @param jsonData postMessage方法发送回的json数据。
     */
    @JavascriptInterface
    public void postMessage(String jsonData) {
        L.d(this, "onMessage: " + jsonData);
        Gson gson = new Gson();
        // The JSON is parsed only to read its name; every matching handler receives the original
        // string.
        WebMessage msg = gson.fromJson(jsonData, WebMessage.class);
        List<WebMessageHandler> evtHandlers = this.handlers.get(msg.getName());
        if (evtHandlers != null) {
            for (int i = 0; i < evtHandlers.size(); i++) {
                evtHandlers.get(i).onMessage(jsonData);
            }
        }
    }

    /**
     * 使用RSA算法对字符串加密
     * 
     * @param text 待加密的字符串
     * @return response RSA加密后的字符串
     */
    @JavascriptInterface
    public String encrypt(String text) {
        // Returns null to JavaScript when RsaUtils throws, after the error is logged.
        String encryptedString = null;
        try {
            encryptedString = RsaUtils.encrypt(text);
        }
        catch (Exception e) {
            L.e(this, e);
        }
        return encryptedString;
    }

    /**
     * 获取当前app的版本号
     */
    @JavascriptInterface
    public String getVersion() {
        return AppConfig.getInstance().getVersionName();
    }

    /**
     * 是否显示安装引导
     */
    @JavascriptInterface
    public boolean showInstallGuide() {
        return CommonLogic.getInstance().showInstallGuide();
    }

    /**
     * 获取注册人数
     */
    @JavascriptInterface
    public int getRegisterCount() {
        return DataSource.getInstance().getPrefStore().getRegisterCount();
    }

    /**
     * 获取可以分享的列表
     * 
     * @param arg json{callback: encode_data}
     */
    @JavascriptInterface
    public void getShareList(String arg) {
        // Running the query also refreshes sharePkgList for a later doShare.
        Object[] response = checkShareList();
        Map<String, Object> map = decode(arg);
        Message message = new Message();
        message.what = 10;
        Bundle data = new Bundle();
        data.putString("url", getCallback(map, new Object[]{null, response}));
        message.setData(data);
        this.sendMessage("GeneralShareWebApp", message);
    }

    /**
     * 执行分享到第三方的结果
     * 
     * @param arg json{callback: encode_data}
     */
    @JavascriptInterface
    public void doShare(String arg) {
        // Fills sharePkgList when getShareList has not run yet.
        if (sharePkgList.isEmpty()) {
            checkShareList();
        }
        Map<String, Object> map = decode(arg);
        String type = (String) getArgument(map, "type");
        Message message = new Message();
        message.what = 13;
        Bundle data = new Bundle();
        // An unknown type sends type null and a one-element callback array: a fixed string joined
        // with the requested type.
        if (sharePkgList.containsKey(type)) {
            data.putString("type", type);
            data.putString("pkgName", sharePkgList.get(type).activityInfo.packageName);
            data.putString("activityName", sharePkgList.get(type).activityInfo.name);
            // The page's shareInfoUrl is appended directly to ApeUrl.getRootUrl().
            data.putString("shareInfoUrl",
                    ApeUrl.getRootUrl() + (String) getArgument(map, "shareInfoUrl"));
            data.putString("url", getCallback(map, new Object[]{null, "\u5206\u4eab\u6210\u529f"}));
        } else {
            data.putString("type", null);
            data.putString("url", getCallback(map, new Object[]{"\u65e0\u6cd5\u5206\u4eab\u5230" + type}));
        }
        message.setData(data);
        this.sendMessage("GeneralShareWebApp", message);
    }

    /**
     * 开启/隐藏分享按钮
     */
    @JavascriptInterface
    public void setShareButton(String arg) {
        Map<String, Object> map = decode(arg);
        Message message = new Message();
        message.what = 12;
        Bundle data = new Bundle();
        // "hidden" must be present as a JSON boolean for the cast and unboxing to succeed.
        data.putBoolean("hidden", (Boolean) getArgument(map, "hidden"));
        data.putString("shareInfoUrl",
                ApeUrl.getRootUrl() + (String) getArgument(map, "shareInfoUrl"));
        data.putString("url", getCallback(map, new Object[]{null, "\u8bbe\u7f6e\u6210\u529f"}));
        message.setData(data);
        this.sendMessage("GeneralShareWebApp", message);
    }

    /**
     * 设置标题
     */
    @JavascriptInterface
    public void setTitle(String arg) {
        Map<String, Object> map = decode(arg);
        Message message = new Message();
        message.what = 11;
        Bundle data = new Bundle();
        data.putString("title", (String) getArgument(map, "title"));
        data.putString("url", getCallback(map, new Object[]{null, "\u8bbe\u7f6e\u6210\u529f"}));
        message.setData(data);
        this.sendMessage("GeneralShareWebApp", message);
    }

    /**
     * Base64-decodes the argument and parses it as a JSON object. For example, the Base64 of
     * {"arguments":[{"title":"T"}],"callback":"cb"} gives a map for which getArgument(map,
     * "title") returns "T".
     */
    private Map<String, Object> decode(String arg) {
        return JsonMapper.jsonToMap(new String(Base64.decode(arg,
                                                             android.util.Base64.DEFAULT)),
                                    new TypeToken<Map<String, Object>>() {});
    }

    /**
     * Reads only the first element of "arguments", which must be a JSON object.
     */
    @SuppressWarnings("unchecked")
    private Object getArgument(Map<String, Object> map, String key) {
        Object obj = ((ArrayList<Object>) map.get("arguments")).get(0);
        return ((Map<String, Object>) obj).get(key);
    }

    /**
     * Serialises the response to JSON, Base64-encodes it and strips the line breaks that DEFAULT
     * inserts, so it fits in one quoted JavaScript string. With callback cb the result is
     * javascript:cb('<base64>').
     */
    private String getCallback(Map<String, Object> map, Object[] response) {
        String res = Base64.encodeToString(JsonMapper.arrayToJson(response).getBytes(),
                                           android.util.Base64.DEFAULT).replace("\n", "");
        return "javascript:" + map.get("callback") + "('" + res + "')";
    }

    private Object[] checkShareList() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        List<ResolveInfo> shares = mContext.getPackageManager().queryIntentActivities(intent,
                                                                                      0);
        List<String> result = new LinkedList<String>();
        for (ResolveInfo rInfo : shares) {
            if (shareList.containsKey(rInfo.activityInfo.packageName)) {
                if (!shareActivityBlackSet.contains(rInfo.activityInfo.name)) {
                    if (rInfo.activityInfo.packageName.equals("com.tencent.mm")
                            && rInfo.activityInfo.name.toLowerCase().contains("timeline")) {
                        result.add("WeChatTimeline");
                        sharePkgList.put("WeChatTimeline", rInfo);
                    } else {
                        result.add(shareList.get(rInfo.activityInfo.packageName));
                        sharePkgList.put(shareList.get(rInfo.activityInfo.packageName), rInfo);
                    }
                }
            }
        }
        return result.toArray();
    }

    /**
     * With no handler under the type the message reaches nobody; otherwise sendMessage is called
     * on each handler in order.
     */
    private void sendMessage(String type, Message message) {
        List<WebMessageHandler> list = this.handlers.get(type);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                (list.get(i)).sendMessage(message);
            }
        }
    }
}
