/*
 * Wraps the app's shared preferences as one lazily built instance. Host, account, password and SSO
 * flags are plain strings or booleans in the common preference, each written with a synchronous
 * commit. The login user is JSON in the user-scoped store and the version is JSON in the common
 * store. Missing strings read back as "" and missing flags as false.
 */
package com.vallenix.truman.datasource;

import com.vallenix.android.common.dataSource.FbPrefStore;
import com.vallenix.android.common.exception.JsonException;
import com.vallenix.android.common.util.L;
import com.vallenix.truman.data.User;
import com.vallenix.truman.data.Version;

public class PrefStore extends FbPrefStore {
    private static volatile PrefStore me;

    // universal
    private static final String KEY_VERSION = "version";
    private static final String KEY_HOST = "host";
    private static final String KEY_LOGIN_HOST = "login.host";
    private static final String KEY_CDN_HOST = "cdn.host";
    private static final String KEY_LOGIN_USER = "login.user";
    private static final String KEY_USER_PASSWORD = "user.password";
    private static final String KEY_IS_SSO_ACCOUNT = "is.sso.account";
    private static final String KEY_USER_ACCOUNT = "user.account";


    /**
     * Double-checked locking over the volatile field, so only one instance is ever built.
     */
    public static PrefStore getInstance() {
        if (me == null) {
            synchronized (PrefStore.class) {
                if (me == null) {
                    me = new PrefStore();
                }
            }
        }
        return me;
    }

    private PrefStore() {
    }

    public void setHost(String host) {
        commonPreference().edit().putString(KEY_HOST, host).commit();
    }

    public String getHost() {
        return commonPreference().getString(KEY_HOST, "");
    }

    public void setLoginHost(String loginHost) {
        commonPreference().edit().putString(KEY_LOGIN_HOST, loginHost).commit();
    }

    public String getLoginHost() {
        return commonPreference().getString(KEY_LOGIN_HOST, "");
    }

    public void setCdnHost(String host) {
        commonPreference().edit().putString(KEY_CDN_HOST, host).commit();
    }

    public String getCdnHost() {
        return commonPreference().getString(KEY_CDN_HOST, "");
    }

    /**
     * A stored value that fails to parse is logged and reported as null, the same as no saved
     * user.
     */
    public User getLoginUser() {
        try {
            return getJsonValueFromUser(KEY_LOGIN_USER, User.class);
        } catch (JsonException e) {
            L.e(this, e);
        }
        return null;
    }

    public void setLoginUser(User user) {
        setJsonToUser(KEY_LOGIN_USER, user);
    }

    public void setUserAccount(String account) {
        commonPreference().edit().putString(KEY_USER_ACCOUNT, account).commit();
    }

    public String getUserAccount() {
        return commonPreference().getString(KEY_USER_ACCOUNT, "");
    }

    public void setUserPassword(String password) {
        commonPreference().edit().putString(KEY_USER_PASSWORD, password).commit();
    }

    public String getUserPassword() {
        return commonPreference().getString(KEY_USER_PASSWORD, "");
    }

    public void setIsSsoAccount(boolean isSsoAccount) {
        commonPreference().edit().putBoolean(KEY_IS_SSO_ACCOUNT, isSsoAccount).commit();
    }

    public boolean isSsoAccount() {
        return commonPreference().getBoolean(KEY_IS_SSO_ACCOUNT, false);
    }

    /**
     * A JSON parse failure is printed and gives null, the same as no saved version.
     */
    public Version getVersion() {
        Version v = null;
        try {
            v = getJsonValueFromCommon(KEY_VERSION, Version.class);
        } catch (JsonException e) {
            e.printStackTrace();
        }
        return v;
    }

    public void setVersionInfo(Version versionInfo) {
        innerSaveJson(commonPreference(),KEY_VERSION, versionInfo);
    }
    /**
     * Reads and writes any boolean key in the common preference; callers must keep their keys
     * apart from the fixed ones above.
     */
    public boolean getBoolean(String key,boolean defValue){
        return commonPreference().getBoolean(key,defValue);
    }
    public void setBoolean(String key,boolean value){
        commonPreference().edit().putBoolean(key,value).commit();
    }
}
