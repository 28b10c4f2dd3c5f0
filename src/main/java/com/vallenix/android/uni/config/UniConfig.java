package com.vallenix.android.uni.config;

import com.vallenix.android.uni.data.course.CourseSet;

/**
 * The build's settings, read by AppConfig from a JSON file in the assets: the flavour (which exam
 * family the app serves), server and test switches, and the course set the app belongs to.
 */
public class UniConfig {
    private String vendor;
    private boolean debug;
    private boolean devServer;
    private boolean innerTest;
    private boolean notOnline;

    private boolean vallenix;
    private boolean gwy;
    private boolean sikao;
    private boolean gaokao;
    private boolean gaozhong;
    private boolean chuzhong;

    private boolean free;
    private boolean multiCourse;
    private boolean multiQuiz;
    private boolean scannable;
    private boolean keypointExtendable;

    private String weChatAppId;
    /**
     * The server's RSA public key, X.509 DER in Base64, for RsaUtils.
     */
    private String rsaPublicKey;
    private CourseSet courseSet;
    private TipConfig tipConfig;

    public static class TipConfig {
        private boolean showReportTip;

        public boolean isShowReportTip() {
            return showReportTip;
        }
    }

    public String getVendor() {
        return vendor;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isDevServer() {
        return devServer;
    }

    public boolean isInnerTest() {
        return innerTest;
    }

    public boolean isNotOnline() {
        return notOnline;
    }

    public boolean isVallenix() {
        return vallenix;
    }

    public boolean isGwy() {
        return gwy;
    }

    public boolean isSikao() {
        return sikao;
    }

    public boolean isGaokao() {
        return gaokao;
    }

    public boolean isGaozhong() {
        return gaozhong;
    }

    public boolean isChuzhong() {
        return chuzhong;
    }

    /**
     * A free app never treats its user as expired.
     */
    public boolean isFree() {
        return free;
    }

    public boolean isMultiCourse() {
        return multiCourse;
    }

    public boolean isMultiQuiz() {
        return multiQuiz;
    }

    public boolean isScannable() {
        return scannable;
    }

    public boolean isKeypointExtendable() {
        return keypointExtendable;
    }

    public String getWeChatAppId() {
        return weChatAppId;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    public CourseSet getCourseSet() {
        return courseSet;
    }

    public TipConfig getTipConfig() {
        return tipConfig;
    }
}
