/*
 * Mutable record for a course set: id, prefix, creation time, several display texts,
 * free/hideWeb/multiQuiz flags, forum and weibo ids, an ordinal and the ids of its courses. As an
 * IProfileSelectItem it reports its name through getDesc. In this class id and prefix have no
 * setters and are assigned only by the Parcel constructor. writeToParcel and that constructor must
 * keep the same field order so that a CourseSet sent through a Parcel comes back with the same
 * values.
 */
package com.vallenix.android.uni.data.course;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.uni.data.profile.IProfileSelectItem;

import java.util.ArrayList;
import java.util.List;

public class CourseSet extends BaseData implements IProfileSelectItem, Parcelable {
    /**
     * Sentinel id that callers can compare getId against; note that a default-constructed
     * CourseSet has id 0, not this value.
     */
    public static final int ILLEGAL_COURSE_SET_ID = -1;

    private int id;
    private String prefix;
    private int createdTime;
    private String name;
    private String welcomeDialogDesc;
    private String homeBottomDesc;
    private String mobileDownloadDesc;
    private boolean free;
    private boolean hideWeb;
    private boolean multiQuiz;
    private int forumId;
    private String weiboId;
    private int ordinal;
    /**
     * Null on a default-constructed instance until setCourseIds is called; after unparceling it is
     * always a fresh ArrayList, possibly empty.
     */
    private List<Integer> courseIds;

    public int getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setCreatedTime(int createdTime) {
        this.createdTime = createdTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWelcomeDialogDesc(String welcomeDialogDesc) {
        this.welcomeDialogDesc = welcomeDialogDesc;
    }

    public void setHomeBottomDesc(String homeBottomDesc) {
        this.homeBottomDesc = homeBottomDesc;
    }

    public void setMobileDownloadDesc(String mobileDownloadDesc) {
        this.mobileDownloadDesc = mobileDownloadDesc;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public void setHideWeb(boolean hideWeb) {
        this.hideWeb = hideWeb;
    }

    public void setMultiQuiz(boolean multiQuiz) {
        this.multiQuiz = multiQuiz;
    }

    public void setForumId(int forumId) {
        this.forumId = forumId;
    }

    public void setWeiboId(String weiboId) {
        this.weiboId = weiboId;
    }

    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getCourseIds.
     */
    public void setCourseIds(List<Integer> courseIds) {
        this.courseIds = courseIds;
    }

    public int getCreatedTime() {
        return createdTime;
    }

    public String getName() {
        return name;
    }

    public String getWelcomeDialogDesc() {
        return welcomeDialogDesc;
    }

    public String getHomeBottomDesc() {
        return homeBottomDesc;
    }

    public String getMobileDownloadDesc() {
        return mobileDownloadDesc;
    }

    public boolean getFree() {
        return free;
    }

    public boolean getHideWeb() {
        return hideWeb;
    }

    public boolean getMultiQuiz() {
        return multiQuiz;
    }

    /**
     * Returns the same field as getMultiQuiz; the two accessors are interchangeable.
     */
    public boolean isMultiQuiz() {
        return multiQuiz;
    }

    public int getForumId() {
        return forumId;
    }

    public String getWeiboId() {
        return weiboId;
    }

    public int getOrdinal() {
        return ordinal;
    }

    public List<Integer> getCourseIds() {
        return courseIds;
    }

    /**
     * Profile selection shows the set's name here; the three description fields are not used by
     * this method.
     */
    @Override
    public String getDesc() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fourteen values in a fixed order that the Parcel constructor mirrors, so adding
        // or moving a field means changing both places together; booleans are single bytes and
        // courseIds goes through writeList.
        dest.writeInt(this.id);
        dest.writeString(this.prefix);
        dest.writeInt(this.createdTime);
        dest.writeString(this.name);
        dest.writeString(this.welcomeDialogDesc);
        dest.writeString(this.homeBottomDesc);
        dest.writeString(this.mobileDownloadDesc);
        dest.writeByte(free ? (byte) 1 : (byte) 0);
        dest.writeByte(hideWeb ? (byte) 1 : (byte) 0);
        dest.writeByte(multiQuiz ? (byte) 1 : (byte) 0);
        dest.writeInt(this.forumId);
        dest.writeString(this.weiboId);
        dest.writeInt(this.ordinal);
        dest.writeList(this.courseIds);
    }

    public CourseSet() {
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; readList appends into the new
     * ArrayList and uses Integer's class loader to rebuild the elements.
     */
    protected CourseSet(Parcel in) {
        this.id = in.readInt();
        this.prefix = in.readString();
        this.createdTime = in.readInt();
        this.name = in.readString();
        this.welcomeDialogDesc = in.readString();
        this.homeBottomDesc = in.readString();
        this.mobileDownloadDesc = in.readString();
        this.free = in.readByte() != 0;
        this.hideWeb = in.readByte() != 0;
        this.multiQuiz = in.readByte() != 0;
        this.forumId = in.readInt();
        this.weiboId = in.readString();
        this.ordinal = in.readInt();
        this.courseIds = new ArrayList<Integer>();
        in.readList(this.courseIds, Integer.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild a CourseSet from the bytes written by
     * writeToParcel.
     */
    public static final Parcelable.Creator<CourseSet> CREATOR = new Parcelable.Creator<CourseSet>() {
        public CourseSet createFromParcel(Parcel source) {
            return new CourseSet(source);
        }

        public CourseSet[] newArray(int size) {
            return new CourseSet[size];
        }

    };


}
