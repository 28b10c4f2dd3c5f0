/*
 * Carries a teacher's id, name, avatar image id, brief, description and score, and lets it pass
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order (id, name, avatar, brief, desc, score), because a Parcel is read back in
 * the order it was written. CREATOR is what the platform calls to rebuild a Teacher or an array of
 * them.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

/**
 * Teacher of a lecture or an episode. score runs 0..10 and is shown halved as stars.
 */
public class Teacher extends BaseData implements Parcelable {
    private int id;
    private String name;
    private String avatar;
    private String brief;
    private String desc;
    private int score;

    public Teacher() {
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Image id, turned into a URL by ImageUrl.getNormalImageUrl.
     */
    public String getAvatar() {
        return avatar;
    }

    public String getBrief() {
        return brief;
    }

    public String getDesc() {
        return desc;
    }

    public int getScore() {
        return score;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.avatar);
        dest.writeString(this.brief);
        dest.writeString(this.desc);
        dest.writeInt(this.score);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. A new field must be added at
     * the same place in both methods, or every field after it is read into the wrong slot.
     */
    protected Teacher(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.avatar = in.readString();
        this.brief = in.readString();
        this.desc = in.readString();
        this.score = in.readInt();
    }

    /**
     * Parcelable needs this public static field, which the platform looks up by name to recreate
     * instances.
     */
    public static final Creator<Teacher> CREATOR = new Creator<Teacher>() {
        public Teacher createFromParcel(Parcel source) {
            return new Teacher(source);
        }

        public Teacher[] newArray(int size) {
            return new Teacher[size];
        }
    };
}
