package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.uni.data.profile.Quiz;

/**
 * The logged-in user of the course set. expired tells whether the paid period is over, and
 * expireTime is when it ends (ms). versionSupported is not sent by the server: it starts true and
 * only a client-version header saying otherwise turns it off.
 */
public class User extends BaseData {
    private int id;
    private Quiz quiz;
    private String examDate;
    private int keypointTreeId;
    private boolean expired;
    private long expireTime;
    private boolean versionSupported = true;

    public int getId() {
        return id;
    }

    public Quiz getQuiz() {
        return quiz;
    }

    public void setQuiz(Quiz quiz) {
        this.quiz = quiz;
    }

    /**
     * In the form TimeUtils.getExamCountDown parses, e.g. "2016-06-07".
     */
    public String getExamDate() {
        return examDate;
    }

    public int getKeypointTreeId() {
        return keypointTreeId;
    }

    public boolean isExpired() {
        return expired;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public boolean isVersionSupported() {
        return versionSupported;
    }

    public void setVersionSupported(boolean versionSupported) {
        this.versionSupported = versionSupported;
    }
}
