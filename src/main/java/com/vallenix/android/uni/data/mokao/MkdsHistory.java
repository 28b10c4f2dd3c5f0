/*
 * Record of a past exam: whether the user attended, a type code, the course set id, start and end
 * times, a subject and a list of MkdsHistoryJam entries. Fields are set through setters or rebuilt
 * from a Parcel. writeToParcel and the Parcel constructor share one field order, and the list is
 * written with writeList and read back through MkdsHistoryJam's class loader.
 */
package com.vallenix.android.uni.data.mokao;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

import java.util.ArrayList;
import java.util.List;

public class MkdsHistory extends BaseData implements Parcelable {

    private boolean attended;
    private int type;
    private int courseSetId;
    private long startTime;
    private long endTime;
    private String subject;
    /**
     * Null on a default-constructed instance until setJams is called; after unparceling it is
     * always a non-null ArrayList, possibly empty.
     */
    private List<MkdsHistoryJam> jams;

    public void setAttended(boolean attended) {
        this.attended = attended;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCourseSetId(int courseSetId) {
        this.courseSetId = courseSetId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setJams(List<MkdsHistoryJam> jams) {
        this.jams = jams;
    }

    public boolean getAttended() {
        return attended;
    }

    public int getType() {
        return type;
    }

    public int getCourseSetId() {
        return courseSetId;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getSubject() {
        return subject;
    }

    public List<MkdsHistoryJam> getJams() {
        return jams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The attended flag comes first, as a single byte, and the Parcel constructor must read it
        // first; any change to this order has to be made in both places.
        dest.writeByte(attended ? (byte) 1 : (byte) 0);
        dest.writeInt(this.type);
        dest.writeInt(this.courseSetId);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.subject);
        dest.writeList(jams);
    }

    public MkdsHistory() {
    }

    protected MkdsHistory(Parcel in) {
        this.attended = in.readByte() != 0;
        this.type = in.readInt();
        this.courseSetId = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.subject = in.readString();
        // readList appends into this new list and needs MkdsHistoryJam's class loader to rebuild
        // each element written by writeList.
        jams = new ArrayList<MkdsHistoryJam>();
        in.readList(jams, MkdsHistoryJam.class.getClassLoader());
    }

    public static final Parcelable.Creator<MkdsHistory> CREATOR = new Parcelable.Creator<MkdsHistory>() {
        public MkdsHistory createFromParcel(Parcel source) {
            return new MkdsHistory(source);
        }

        public MkdsHistory[] newArray(int size) {
            return new MkdsHistory[size];
        }
    };
}
