package com.vallenix.android.common.util;

import android.net.http.AndroidHttpClient;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class GL {

    /**
     * Sends a GELF message anonymously to the log server.
     *
     * This is safe provided you don't include any secret data in the message.
     *
     * @param level Severity level, eg Log.ERROR
     * @param message Short message to describe the event
     * @param params A map of additional parameters, each key is sent
     * prefixed with an underscore as the GELF spec requires
     */
    public static void log(final int level, final String message, final Map<String, Object> params) {
        // default pay load
        new Thread(new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {
                // Each call starts its own thread, so the request never runs on the caller's
                // thread. Nothing waits for it or retries it.
                HashMap<String, Object> payload = new HashMap<String, Object>();
                payload.put("level", level);
                payload.put("short_message", message);
                payload.put("version", "1.1");
                payload.put("host", "android");
                // GELF timestamps are in seconds, hence milliseconds divided by 1000.
                payload.put("timestamp", System.currentTimeMillis() / 1000L);
                if (params != null) {
                    for (String key : params.keySet()) {
                        // The prefix also keeps extra keys from replacing the standard fields
                        // above. A null params map sends only those fields.
                        payload.put("_" + key, params.get(key));
                    }
                }
                String data = new Gson().toJson(payload);
                HttpPost method = new HttpPost("http://log.service.example/gelf");
                try {
                    method.setEntity(new StringEntity(data, "UTF-8"));
                } catch (UnsupportedCharsetException e) {
                    // If the body cannot be built, the message is logged locally and dropped.
                    L.e(this, e);
                    return;
                }
                method.addHeader("Content-Type", "application/json");
                method.addHeader("Charset", "utf-8");

                AndroidHttpClient client = AndroidHttpClient.newInstance("android");
                try {
                    client.execute(method);
                } catch (IOException e) {
                    L.e(this, e);
                } finally {
                    // Closed in finally so the client is released even when execute throws. A
                    // failed send is only logged.
                    client.close();
                }
            }
        }).start();
    }

    public static void log(final int level, final String message) {
        log(level, message, null);
    }

    /**
     * The short forms fix the level to the matching android.util.Log constant.
     */
    public static void d(final String message, final Map<String, Object> params) {
        log(Log.DEBUG, message, params);
    }

    public static void d(final String message) {
        log(Log.DEBUG, message, null);
    }

    public static void e(final String message, final Map<String, Object> params) {
        log(Log.ERROR, message, params);
    }

    public static void e(final String message) {
        log(Log.ERROR, message, null);
    }

    public static void i(final String message, final Map<String, Object> params) {
        log(Log.INFO, message, params);
    }

    public static void i(final String message) {
        log(Log.INFO, message, null);
    }
}
