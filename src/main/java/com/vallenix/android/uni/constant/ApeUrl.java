package com.vallenix.android.uni.constant;

import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.uni.AppConfig;

/**
 * Host switchboard of the practice server: every uni url starts from getRootUrl(). The host, with
 * an optional port, can be changed while the app runs (ChangeHostDialog).
 */
public class ApeUrl {
    public static final String MAIN_DOMAIN = "example";

    private static final String ONLINE_HOST = MAIN_DOMAIN + ".com";
    private static final String ONLINE_CDN_HOST = "cdn." + MAIN_DOMAIN + ".com";
    private static final String DEBUG_HOST = "www." + MAIN_DOMAIN + ".ws";

    private static final int PORT = 80;

    private static String host = "";
    private static int port = PORT;
    private static String cdnHost = "";
    private static int cdnPort = PORT;

    public static String getHost() {
        if (StringUtils.isEmpty(host)) {
            host = AppConfig.getInstance().isDevServer() ? DEBUG_HOST : ONLINE_HOST;
        }
        return host;
    }

    public static int getPort() {
        return port;
    }

    private static String getCdnHost() {
        if (StringUtils.isEmpty(cdnHost)) {
            cdnHost = AppConfig.getInstance().isDevServer() ? DEBUG_HOST : ONLINE_CDN_HOST;
        }
        return cdnHost;
    }

    /**
     * Points both the server and the cdn at hostAndPort, e.g. "test.example.ws" or
     * "127.0.0.1:8080"; without a port, 80 is used.
     */
    public static void setHost(String hostAndPort) {
        int colon = hostAndPort.indexOf(':');
        if (colon < 0) {
            host = hostAndPort;
            port = PORT;
        } else {
            host = hostAndPort.substring(0, colon);
            port = Integer.parseInt(hostAndPort.substring(colon + 1).trim());
        }
        cdnHost = host;
        cdnPort = port;
    }

    public static void setHostOnline() {
        host = ONLINE_HOST;
        port = PORT;
        cdnHost = ONLINE_CDN_HOST;
        cdnPort = PORT;
    }

    public static String getRootUrl() {
        return toRootUrl(getHost(), port);
    }

    public static String getCdnRootUrl() {
        return toRootUrl(getCdnHost(), cdnPort);
    }

    private static String toRootUrl(String host, int port) {
        return port == 80 ? "http://" + host : "http://" + host + ":" + port;
    }

    /**
     * Root of the app's api, the same prefix as FbUrlConst's.
     */
    public static String getPrefix() {
        return getRootUrl() + "/android";
    }

    public static String userInfoUrl() {
        return getPrefix() + "/users/info";
    }

    public static String searchUrl() {
        return getPrefix() + "/search/questions";
    }

    /**
     * Where images are uploaded; an uploaded image is read back at its id below this url.
     */
    public static String getImageUrl() {
        return getPrefix() + "/images";
    }

    public static String getLotteryCardUrl(String imageId) {
        return getImageUrl() + "/" + imageId;
    }

    public static String getLotteryCardCompressedUrl(String imageId) {
        return getLotteryCardUrl(imageId) + "?compressed=true";
    }

    public static String getIntroUrl() {
        return getRootUrl() + "/web/intro";
    }

    public static String getCopyrightUrl() {
        return getRootUrl() + "/web/copyright";
    }

    // account and registration

    public static String loginUrl() {
        return getPrefix() + "/users/login";
    }

    /**
     * Read with GET (is a password set), changed with POST.
     */
    public static String passwordUrl() {
        return getPrefix() + "/users/password";
    }

    /**
     * Sets a new password for a phone number whose verification code was checked.
     */
    public static String resetPasswordUrl() {
        return passwordUrl() + "/reset";
    }

    public static String userSettingsUrl() {
        return getPrefix() + "/users/settings";
    }

    public static String learningPhasesUrl() {
        return getPrefix() + "/users/phases";
    }

    public static String checkPhoneUrl() {
        return getPrefix() + "/register/phone";
    }

    public static String phoneVerificationUrl() {
        return getPrefix() + "/register/verification";
    }

    public static String phoneVerificationCheckUrl() {
        return getPrefix() + "/register/verification/check";
    }

    public static String registerMobileUrl() {
        return getPrefix() + "/register/mobile";
    }

    // misc

    public static String serverTimeUrl() {
        return getPrefix() + "/time";
    }

    public static String statUrl() {
        return getPrefix() + "/stats";
    }

    public static String feedbackUrl() {
        return getPrefix() + "/feedbacks";
    }

    public static String appRecommendationsUrl() {
        return getPrefix() + "/apps/recommendations";
    }

    public static String getLotteryShareInfoUrl() {
        return getPrefix() + "/lottery/share-info";
    }
}
