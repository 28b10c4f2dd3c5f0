/*
 * Carries the id and name of a lecture and can travel in a Parcel. writeToParcel writes id and
 * then name, and CREATOR rebuilds the object through the Parcel constructor, which reads them back
 * in that same order.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

/**
 * A lecture an episode belongs to.
 */
public class BelongLecture extends BaseData implements Parcelable {
    /**
     * id has no getter; in this class it is only carried through the parcel.
     */
    private int id;
    private String name;

    public BelongLecture() {
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
    }

    /**
     * Reads id and then name, matching writeToParcel, so a change to either order must be made in
     * the other.
     */
    protected BelongLecture(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
    }

    public static final Creator<BelongLecture> CREATOR = new Creator<BelongLecture>() {
        public BelongLecture createFromParcel(Parcel source) {
            return new BelongLecture(source);
        }

        public BelongLecture[] newArray(int size) {
            return new BelongLecture[size];
        }
    };
}
