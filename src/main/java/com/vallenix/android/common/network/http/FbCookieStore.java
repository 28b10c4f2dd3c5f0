/*
 * A lazily created, single cookie store that copies its whole contents as one JSON array string
 * into private shared preferences after each change. The constructor reads that string back;
 * addCookie, clearExpired and clear each change the parent store first and then call save().
 */
package com.vallenix.android.common.network.http;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallenix.android.common.FbApplication;
import com.vallenix.android.common.util.L;

import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's cookie jar, shared by every API call. It is kept in a preferences file so the login
 * cookies outlive the process; clear() (logout) empties both.
 */
public class FbCookieStore extends BasicCookieStore {

    private static final long serialVersionUID = 1L;

    private static final String PREF_NAME = "fb_cookie_store";
    private static final String KEY_COOKIES = "cookies";

    private static FbCookieStore instance;

    /**
     * Transient, so Java serialization of the store leaves the preferences handle out.
     */
    private final transient SharedPreferences preferences;

    public static synchronized FbCookieStore getInstance() {
        if (instance == null) {
            instance = new FbCookieStore();
        }
        return instance;
    }

    private FbCookieStore() {
        preferences = FbApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        try {
            // A missing key reads as "[]", so a first run loads no cookies.
            JSONArray array = new JSONArray(preferences.getString(KEY_COOKIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                BasicClientCookie cookie = new BasicClientCookie(json.getString("name"),
                        json.optString("value", null));
                cookie.setDomain(json.optString("domain", null));
                cookie.setPath(json.optString("path", null));
                if (json.has("expiry")) {
                    cookie.setExpiryDate(new Date(json.getLong("expiry")));
                }
                // secure and version must be present; if either is missing, the JSONException ends
                // the loop and the entries read before it stay loaded.
                cookie.setSecure(json.getBoolean("secure"));
                cookie.setVersion(json.getInt("version"));
                // The parent's addCookie is used so loading does not call save() and rewrite the
                // stored list once per entry.
                super.addCookie(cookie);
            }
        } catch (JSONException e) {
            L.e(this, e);
        }
    }

    @Override
    public synchronized void addCookie(Cookie cookie) {
        super.addCookie(cookie);
        save();
    }

    @Override
    public synchronized boolean clearExpired(Date date) {
        boolean removed = super.clearExpired(date);
        // Only a store that actually lost cookies is written again.
        if (removed) {
            save();
        }
        return removed;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        save();
    }

    private void save() {
        JSONArray array = new JSONArray();
        try {
            for (Cookie cookie : getCookies()) {
                JSONObject json = new JSONObject();
                json.put("name", cookie.getName());
                json.put("value", cookie.getValue());
                json.put("domain", cookie.getDomain());
                json.put("path", cookie.getPath());
                if (cookie.getExpiryDate() != null) {
                    // Expiry is stored as epoch milliseconds, the value the constructor passes to
                    // new Date(long); a cookie with no expiry gets no key.
                    json.put("expiry", cookie.getExpiryDate().getTime());
                }
                json.put("secure", cookie.isSecure());
                json.put("version", cookie.getVersion());
                array.put(json);
            }
        } catch (JSONException e) {
            L.e(this, e);
            // On a JSON error nothing is written, so the last saved list stays in preferences.
            return;
        }
        // apply() writes to disk in the background.
        preferences.edit().putString(KEY_COOKIES, array.toString()).apply();
    }
}
