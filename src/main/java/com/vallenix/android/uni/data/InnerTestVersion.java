/*
 * Holds one release record: name, version strings, download and install URLs, size, change log,
 * status, role type, environment, client and course, with a plain getter and setter per field and
 * no logic of its own.
 */
package com.vallenix.android.uni.data;

import com.vallenix.android.common.data.BaseData;

public class InnerTestVersion extends BaseData {
    /**
     * No constructor sets any field, so each keeps Java's default of false, null or 0 until its
     * setter runs.
     */
    private boolean silent;
    /**
     * min and current are kept as strings, so any comparison between versions has to be done by
     * the caller; nothing here orders them.
     */
    private String min;
    private String desc;
    private String client;
    private String envType;
    /**
     * Stored as a long as given; this class fixes no unit or time zone for it.
     */
    private long updateTime;
    private int status;
    private int courseId;
    private String url;
    /**
     * A double, so a fractional size is kept as is.
     */
    private double size;
    private int id;
    private String installUrl;
    private String name;
    private String current;
    private int roleType;
    private String changeLog;

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void setMin(String min) {
        this.min = min;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setClient(String client) {
        this.client = client;
    }

    public void setEnvType(String envType) {
        this.envType = envType;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInstallUrl(String installUrl) {
        this.installUrl = installUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCurrent(String current) {
        this.current = current;
    }

    public void setRoleType(int roleType) {
        this.roleType = roleType;
    }

    public void setChangeLog(String changeLog) {
        this.changeLog = changeLog;
    }

    /**
     * Every getter returns the stored value unchanged; no default is substituted for a null
     * string.
     */
    public boolean isSilent() {
        return silent;
    }

    public String getMin() {
        return min;
    }

    public String getDesc() {
        return desc;
    }

    public String getClient() {
        return client;
    }

    public String getEnvType() {
        return envType;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getStatus() {
        return status;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getUrl() {
        return url;
    }

    public double getSize() {
        return size;
    }

    public int getId() {
        return id;
    }

    public String getInstallUrl() {
        return installUrl;
    }

    public String getName() {
        return name;
    }

    public String getCurrent() {
        return current;
    }

    public int getRoleType() {
        return roleType;
    }

    public String getChangeLog() {
        return changeLog;
    }
}
