/*
 * Copies the login cookie named "persistent" between the app's HTTP cookie store and the WebView
 * cookie manager, in either direction. syncCookieToWebView writes that cookie into the WebView for
 * a URL, or clears every WebView cookie when the store has none. syncCookieFromWebView reads the
 * WebView cookies for a URL and stores a persistent value back under the API host.
 */
package com.vallenix.android.uni.util;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.vallenix.android.common.network.http.FbCookieStore;
import com.vallenix.android.uni.constant.ApeUrl;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class WebUtils {
    
    /**
     * 将cookie来自本地cookie到WebView
     * 
     * @param url cookie所属的URL
     */
    public static void syncCookieToWebView(Activity context, String url) {
        //获取persistent cookie
        List<Cookie> cookies = FbCookieStore.getInstance().getCookies();
        // A name only has to contain "persistent"; when several match, the last one in store order
        // is used.
        Cookie ckPersistent = null;
        for (Cookie ck : cookies) {
            if (ck.getName().contains("persistent")) {
                ckPersistent = ck;
            }
        }
        //set cookie
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        if (ckPersistent == null) {
            //没有persistent cookie则清空WebView的cookie
            cookieManager.removeAllCookie();
        } else {
            // Only name, value and domain are written; name persistent, value abc and domain h
            // give "persistent=abc; domain=h".
            String cookieStr = ckPersistent.getName() + "=" + ckPersistent.getValue() + "; "
                    + "domain=" + ckPersistent.getDomain();
            cookieManager.setCookie(url, cookieStr);
        }
        CookieSyncManager.getInstance().sync();
    }
    
    /**
     * 将cookie从WebView拷贝回本地cookie
     * 
     * @param url cookie所属的URL
     */
    public static void syncCookieFromWebView(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookieStr = cookieManager.getCookie(url);
        if (cookieStr == null) {
            return;
        }
        // getCookie returns text like "a=1; persistent=xyz". Each pair is split on its first '=',
        // so a value that contains '=' stays whole.
        String[] cks = cookieStr.split(";");
        for (String ck : cks) {
            int i = ck.indexOf("=");
            if (i < 0) {
                continue;
            }
            String key = ck.substring(0, i).trim();
            // The name must equal "persistent" exactly here, unlike the contains check in
            // syncCookieToWebView. The domain is always set to ApeUrl.getHost(), whatever the
            // WebView had.
            if (key.equals("persistent")) {
                String value = ck.substring(i + 1).trim();
                BasicClientCookie cookie = new BasicClientCookie(key, value);
                cookie.setDomain(ApeUrl.getHost());
                FbCookieStore.getInstance().addCookie(cookie);
            }
        }
    }
}
