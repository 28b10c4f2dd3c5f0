/*
 * Signs a user in and decodes the JSON reply into a User. Two paths share the class. The
 * credential constructor sends email or phone, password, a persistent flag and the device string
 * to the login URL. The cookie constructor sends only the device string to the single sign-on URL,
 * and it extracts an auth value from a cookie string. onPreProcess later attaches that value as a
 * Cookie header on the outgoing request.
 */
package com.vallenix.truman.api;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.exception.DecodeResponseException;
import com.vallenix.android.common.network.api.AbsGetJsonPostApi;
import com.vallenix.android.common.network.form.BaseForm;
import com.vallenix.android.common.util.L;
import com.vallenix.android.common.util.RegUtils;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.truman.constant.TrumanUrl;
import com.vallenix.truman.data.User;
import com.vallenix.truman.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.NetscapeDraftSpec;
import org.json.JSONObject;

public class LoginApi extends AbsGetJsonPostApi<LoginApi.LoginForm, User> {


    /**
     * Computed once when the class loads from the encoded device id, and shared by every LoginApi
     * instance and both form shapes.
     */
    private static final String device = DeviceUtils.encodeDeviceId(DeviceConfig
            .getInstance().getDeviceId());

    /**
     * Set only by the cookie constructor, and left null when the pattern finds no auth value.
     */
    private Cookie authCookie;
    /**
     * Captures the value after auth=, skipping any surrounding quotes and stopping at a quote or
     * semicolon. For example, uid=7; auth="abc123"; path=/ yields group 1 as abc123.
     */
    private static final Pattern AUTH_PATTERN = Pattern.compile("auth=\"*([^\";]+)\"*");

    public LoginApi(String strCookie) {
        super(TrumanUrl.ssoLoginUrl(), new LoginForm(device));
        L.d(this, "strCookie received");
        Matcher m = AUTH_PATTERN.matcher(strCookie);
        // find takes the first match anywhere in the string. When there is no match, authCookie
        // stays null and the request goes out without a cookie header.
        if (m.find()) {
            L.d(this, "matches=true");
            String v = m.group(1);
            // Only the name and value are set; no domain or path is given.
            authCookie = new BasicClientCookie("auth", v);
        } else {
            L.e(this, "matches=false");
        }
    }

    public LoginApi(RegUtils.AccountType type, String username, String password) {
        super(TrumanUrl.loginUrl(), new LoginForm(type, username, password, device));
    }

    @Override
    protected String apiName() {
        return LoginApi.class.getSimpleName();
    }

    @Override
    protected User decodeJson(JSONObject obj) throws DecodeResponseException {
        return JsonMapper.parseJsonObject(obj, User.class);
    }

    @Override
    protected void onPreProcess(HttpUriRequest request) {
        super.onPreProcess(request);
        // Credential logins never set authCookie, so they add no header here.
        if (authCookie != null) {
            List<Cookie> cookies = new ArrayList<Cookie>();
            cookies.add(authCookie);
            // NetscapeDraftSpec turns the single cookie into request header(s), for example
            // Cookie: auth=abc123, which are then added to the request.
            List<Header> headers =  new NetscapeDraftSpec().formatCookies(cookies);
            for (Header h : headers) {
                L.d(this, "add Header name=" + h.getName());
                request.addHeader(h);
            }
        }
    }

    public static class LoginForm extends BaseForm {

        private static final String PARAM_EMAIL = "email";
        private static final String PARAM_PHONE = "phone";
        private static final String PARAM_PASSWORD = "password";
        private static final String PARAM_PERSISTENT = "persistent";
        private static final String PARAM_DEVICE = "device";

        public LoginForm(RegUtils.AccountType type, String username, String password, String device) {
            super();
            // Any account type other than EMAIL is sent under the phone key.
            if (type == RegUtils.AccountType.EMAIL) {
                addParam(PARAM_EMAIL, username);
            } else {
                addParam(PARAM_PHONE, username);
            }
            addParam(PARAM_PASSWORD, password);
            // The persistent parameter is always sent as the string "true".
            addParam(PARAM_PERSISTENT, String.valueOf(true));
            addParam(PARAM_DEVICE, device);
            L.d(this, "account=" + username);

        }

        /**
         * Single sign-on form: the device string is the only parameter, and the auth cookie added
         * in onPreProcess is the only other credential in the request.
         */
        public LoginForm(String device) {
            super();
            addParam(PARAM_DEVICE, device);
        }

    }

}
