/*
 * Creates AndroidHttpClient instances that send the same user agent, in three flavours: plain,
 * download and poll. Each call returns a new client, which the caller owns and must close.
 */
package com.vallenix.android.common.network.http;

import android.net.http.AndroidHttpClient;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientInstance {

    private static final String USER_AGENT = "vallenix-android";

    public static AndroidHttpClient newInstance() {
        return AndroidHttpClient.newInstance(USER_AGENT);
    }

    public static AndroidHttpClient newDownloadInstance() {

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT);
        HttpParams params = httpClient.getParams();
        HttpClientParams.setRedirecting(params, true);
        // 10 * 60 * 1000 = 600,000 ms, so both connect and socket reads may wait ten minutes;
        // redirects are also followed for downloads.
        int connectionTimeoutMillis = 10 * 60 * 1000;
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMillis);
        HttpConnectionParams.setSoTimeout(params, connectionTimeoutMillis);

        return httpClient;
    }

    public static AndroidHttpClient newPollInstance() {

        AndroidHttpClient httpClient = AndroidHttpClient.newInstance(USER_AGENT);
        HttpParams params = httpClient.getParams();
        // 60 * 60 * 1000 = 3,600,000 ms, one hour for connect and socket reads; redirects are left
        // at the client default.
        int connectionTimeoutMillis = 60 * 60 * 1000;
        HttpConnectionParams.setConnectionTimeout(params, connectionTimeoutMillis);
        HttpConnectionParams.setSoTimeout(params, connectionTimeoutMillis);

        return httpClient;
    }

}
