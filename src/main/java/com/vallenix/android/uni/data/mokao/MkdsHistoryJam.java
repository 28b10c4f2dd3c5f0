/*
 * Carries one mock exam subject result inside an Intent. writeToParcel flattens the four fields,
 * and CREATOR rebuilds the object by calling the protected Parcel constructor, which reads the
 * fields back in the same sequence.
 */
package com.vallenix.android.uni.data.mokao;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

/**
 * One subject of a past mock exam with the user's score, carried in an Intent as a Parcelable.
 */
public class MkdsHistoryJam extends BaseData implements Parcelable {
    private int id;
    private int courseId;
    private String subject;
    private double score;

    public int getId() {
        return id;
    }

    public int getCourseId() {
        return courseId;
    }

    public String getSubject() {
        return subject;
    }

    public double getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        // It returns 0 because writeToParcel writes only primitives and a string, with no file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads them.
        dest.writeInt(this.id);
        dest.writeInt(this.courseId);
        dest.writeString(this.subject);
        dest.writeDouble(this.score);
    }

    /**
     * The reads must mirror writeToParcel exactly (int, int, string, double), because Parcel keeps
     * no field names; swapping two reads would shift every later value.
     */
    protected MkdsHistoryJam(Parcel in) {
        this.id = in.readInt();
        this.courseId = in.readInt();
        this.subject = in.readString();
        this.score = in.readDouble();
    }

    /**
     * Android looks up this field by name when it unparcels the object; newArray lets the
     * framework build typed arrays of these objects.
     */
    public static final Parcelable.Creator<MkdsHistoryJam> CREATOR = new Parcelable.Creator<MkdsHistoryJam>() {
        public MkdsHistoryJam createFromParcel(Parcel source) {
            return new MkdsHistoryJam(source);
        }

        public MkdsHistoryJam[] newArray(int size) {
            return new MkdsHistoryJam[size];
        }
    };
}
