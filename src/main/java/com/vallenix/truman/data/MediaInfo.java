/*
 * A plain mutable holder for a media item's id, duration, npt and rtpTimeStamp, with no parsing or
 * validation.
 */
package com.vallenix.truman.data;

public class MediaInfo {
    /**
     * These fields are package-private, so other classes in this package can read and write them
     * without going through the accessors.
     */
    int id;
    int duration;
    int npt;
    int rtpTimeStamp;

    /**
     * Leaves all four values at 0 until the setters run.
     */
    public MediaInfo() { }

    public MediaInfo(int id, int duration, int npt, int rtpTimeStamp) {
        super();
        this.id = id;
        this.duration = duration;
        this.npt = npt;
        this.rtpTimeStamp = rtpTimeStamp;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getNpt() {
        return npt;
    }

    public void setNpt(int npt) {
        this.npt = npt;
    }

    public int getRtpTimeStamp() {
        return rtpTimeStamp;
    }

    public void setRtpTimeStamp(int rtpTimeStamp) {
        this.rtpTimeStamp = rtpTimeStamp;
    }
}
