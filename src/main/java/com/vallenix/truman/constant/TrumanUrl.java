/*
 * Builds the HTTP URLs for the main server, the login server and the CDN. Three static host fields
 * start empty. Each getter fills its field on first use from AppConfig's dev-server flag, and
 * setHost or setHostOnline can override the main and CDN hosts at any time. Root URLs combine a
 * host with a port, prefixes append /android, and the endpoint builders add paths and query
 * strings to those prefixes. As a result, most builders pick up whatever host is current at the
 * moment they are called.
 */
package com.vallenix.truman.constant;

import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.AppConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TrumanUrl {
    /**
     * Hosts below are formed as a label, a dot and this domain. For example, the online main host
     * is app.example and the debug login host is login-dev.example.
     */
    private static final String MAIN_DOMAIN = "example";

    private static final String ONLINE_LOGIN_HOST      = "login" + "." + MAIN_DOMAIN;
    private static final String ONLINE_HOST                = "app" + "." +  MAIN_DOMAIN;
    private static final String ONLINE_CDN_HOST_PREFIX = "cdn";
    private static final String ONLINE_CDN_HOST             = "cdn.example";
    private static final String DEBUG_LOGIN_HOST             = "login-dev" + "." + MAIN_DOMAIN;
    private static final String DEBUG_HOST                       = "app-dev" +  "." + MAIN_DOMAIN;
    private static final String DEBUG_CDN_HOST                 = "app-dev" + "." + MAIN_DOMAIN;

    /**
     * An empty value means no host has been chosen yet; the matching getter replaces it with the
     * default on its next call. Setting a field back to empty makes the default be recomputed.
     */
    private static String host = "";
    private static String loginHost = "";
    private static String cdnHost = "";

    public static final String LOGIN_SERVICE_QQ = "qq";
    public static final String LOGIN_SERVICE_WEIBO = "weibo";
    public static final String LOGIN_SERVICE_RENREN = "renren";

    private static final int PORT = 80;
    private static final int LOGIN_PORT = 80;
    private static final int CDN_PORT = 80;

    private static final String COURSE_PREFIX = "sydw";

    /**
     * The first call reads the dev-server flag and caches the host. Later calls return the cached
     * value, so changing the flag afterwards has no effect unless the field is cleared.
     */
    public static String getHost() {
        if (StringUtils.isEmpty(host)) {
            host = getDefaultHost();
        }
        return host;
    }

    public static String getLoginHost() {
        if (StringUtils.isEmpty(loginHost)) {
            loginHost = getDefaultLoginHost();
        }
        return loginHost;
    }

    private static String getCdnHost() {
        if (StringUtils.isEmpty(cdnHost)) {
            cdnHost = getDefaultCdnHost();
        }
        return cdnHost;
    }

    /**
     * Points both the main host and the CDN host at the same server. The login host keeps its
     * current value.
     */
    public static void setHost(String newHost) {
        setHost(newHost, newHost);
    }

    /**
     * Forces the online main and CDN hosts regardless of the dev-server flag. The login host still
     * follows its own default.
     */
    public static void setHostOnline() {
        setHost(ONLINE_HOST, ONLINE_CDN_HOST);
    }

    private static void setHost(String newHost, String newCdnHost) {
        host = newHost;
        cdnHost = newCdnHost;
    }

    /**
     * Each default picker reads the flag at the moment it is called. In dev mode the CDN host is
     * the same as the main debug host.
     */
    private static String getDefaultHost() {
        return AppConfig.getInstance().isDevServer() ? DEBUG_HOST : ONLINE_HOST;
    }

    private static String getDefaultLoginHost() {
        return AppConfig.getInstance().isDevServer() ? DEBUG_LOGIN_HOST : ONLINE_LOGIN_HOST;
    }

    private static String getDefaultCdnHost() {
        return AppConfig.getInstance().isDevServer() ? DEBUG_CDN_HOST : ONLINE_CDN_HOST;
    }

    public static int getPort() {
        return PORT;
    }

    public static int getLoginPort() {
        return LOGIN_PORT;
    }

    public static int getCdnPort() {
        return CDN_PORT;
    }

    public static String getRootUrl() {
        return getPort() == 80 ?
                "http://" + getHost() :
                "http://" + getHost() + ":" + getPort();
    }

    public static String getLoginRootUrl() {
        return getLoginPort() == 80 ?
                "http://" + getLoginHost() :
                "http://" + getLoginHost() + ":" + getLoginPort();
    }

    /**
     * Uses the login host directly and never adds a port. service and deviceId are inserted
     * without URL encoding.
     */
    public static String getThirdPartyLoginUrl(String service, String deviceId) {
        return String.format("http://%s/oauth/login?service=%s&device=%s", getLoginHost(),
                service, deviceId);
    }

    public static String getCdnRootUrl() {
        return getCdnPort() == 80 ?
                "http://" + getCdnHost() :
                "http://" + getCdnHost() + ":" + getCdnPort();
    }

    public static String getPrefix() {
        return getRootUrl() + "/android";
    }

    public static String getLoginPrefix() {
        return getLoginRootUrl() + "/android";
    }

    public static String getCdnPrefix() {
        return getCdnRootUrl() + "/android";
    }

    public static String loginUrl() {
        return getLoginPrefix() +"/users/login";
    }

    public static String ssoLoginUrl() {
        return getPrefix() +"/users/ssologin";
    }

    public static String episodeListUrl() {
        return getPrefix() + "/episodes";
    }

    public static String userInfoListUrl() {
        return getPrefix() + "/users";
    }

    /**
     * Course-scoped endpoints insert COURSE_PREFIX after /android. For example,
     * lectureDetailtUrl(12) gives <root>/android/sydw/lectures/12.
     */
    public static String lectureListUrl() {
        return getPrefix() + "/" + COURSE_PREFIX + "/lectures";
    }

    public static String lectureDetailtUrl(int lecturId) {
        return getPrefix() + "/" + COURSE_PREFIX + "/lectures" + "/" + lecturId;
    }

    public static String userInfoSetting() {
        return getPrefix() + "/users/settings";
    }

    public static String getVersionUrl(){
        return getPrefix() + "/sydw/apps";
    }

    public static String episodeUserInfos(int episodId) {
        return String.format("%s/%s/episodes/%d/downloads/users", getPrefix(), COURSE_PREFIX, episodId);
    }

    /**
     * Paged query: episodeStudentInfos(5, 0, 20) ends in
     * /episodes/5/downloads/students?start=0&len=20.
     */
    public static String episodeStudentInfos(int episodId, int start, int len) {
        return String.format("%s/%s/episodes/%d/downloads/students?start=%d&len=%d", getPrefix(), COURSE_PREFIX, episodId, start, len);
    }

    public static String payOrderUrl() {
        return getPrefix() + "/" + COURSE_PREFIX + "/orders";
    }

    public static String payFreeUrl(int lectureId) {
        return getPrefix() + "/" + COURSE_PREFIX + "/pay/" + lectureId + "/freepay";
    }

    public static String payAlipayUrl() {
        return getPrefix() + "/" + COURSE_PREFIX + "/pay/mobile";
    }

    public static String payUnionpayUrl() {
        return getPrefix() + "/" + COURSE_PREFIX + "/pay/wap";
    }

    public static String payWeixinUrl() {
        return getPrefix() + "/" + COURSE_PREFIX + "/pay/weixin";
    }

    /**
     * The product id string is appended as it is, without encoding.
     */
    public static String payStatusUrl(String lectureId) {
        return getPrefix() + "/" + COURSE_PREFIX + "/pay/ispaid?productId=" + lectureId;
    }

    public static String addressUrl(int orderId) {
        return getPrefix() + "/" + COURSE_PREFIX + "/orders/" + orderId + "/address";
    }

    public static String myLectureSearchUrl(String search, int start, int len) {
        try {
            // The search text is URL-encoded as UTF-8 before it goes into q, so a space becomes +
            // and non-ASCII characters become percent escapes.
            String ss = URLEncoder.encode(search, MiscConst.DEFAULT_ENCODING);
            return String.format("%s/%s/my/search?q=%s&start=%d&len=%d", getPrefix(), COURSE_PREFIX, ss, start, len);
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run. If it
            // does, the method falls through and returns null.
            e.printStackTrace();
        }
        return null;
    }

    public static String innerTestVersionUrl() {
        // Built from a fixed host rather than getPrefix, so neither setHost nor the dev-server
        // flag affects this URL.
        return String.format("http://app.example/android/%s/apps?userType=student&envType=obt", COURSE_PREFIX);
    }

    public static String logistics(int start, int len){
        return String.format("%s/%s/order/address/my?start=%d&len=%d",getPrefix(),COURSE_PREFIX, start, len);
    }

    public static String assistantUrl(int episodeId) {
        return String.format("%s/%s/episodes/%d/assistants", getPrefix(), COURSE_PREFIX, episodeId);
    }

    public static String materialUrl(String md5) {
        return String.format("%s/%s/materials/%s", getPrefix(), COURSE_PREFIX, md5);
    }

    public static String teacherEpisodeListUrl(int uid, int pageId, int pageSize) {
        // Example: teacherEpisodeListUrl(42, 1, 20) gives
        // <root>/android/sydw/episodes/teacher/42?page=1&pageSize=20.
        return String.format("%s/%s/episodes/teacher/%d?page=%d&pageSize=%d", getPrefix(), COURSE_PREFIX, uid, pageId, pageSize);
    }

    public static String transLogUrl() {
        return String.format("%s/%s/log", getPrefix(), COURSE_PREFIX);
    }
}
