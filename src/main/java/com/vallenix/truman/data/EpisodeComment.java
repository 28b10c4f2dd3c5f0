/*
 * Holds one comment with its score, author id, episode id, permit flag and creation time, and
 * carries it across Android Parcel boundaries. writeToParcel and the Parcel constructor must
 * handle the same seven fields in the same order, because a Parcel stores no field names. CREATOR
 * is the hook the platform calls to rebuild instances and arrays.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

public class EpisodeComment extends BaseData implements Parcelable {
    private int id;
    private long createdTime;
    private boolean permit;
    private int userId;
    private int score;
    private int episodeId;
    private String comment;

    public void setId(int id) {
        this.id = id;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setPermit(boolean permit) {
        this.permit = permit;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getId() {
        return id;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public boolean isPermit() {
        return permit;
    }

    public int getUserId() {
        return userId;
    }

    public int getScore() {
        return score;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeLong(this.createdTime);
        // Stored as byte 1 or 0 and read back as true for any non-zero byte.
        dest.writeByte(permit ? (byte) 1 : (byte) 0);
        dest.writeInt(this.userId);
        dest.writeInt(this.score);
        dest.writeInt(this.episodeId);
        // comment may be null; writeString and readString carry the null through.
        dest.writeString(this.comment);
    }

    /**
     * Leaves every field at its default (0, false, null) until the setters fill it.
     */
    public EpisodeComment() {
    }

    /**
     * Each read mirrors one write in writeToParcel, so adding a field means adding it at the same
     * position in both.
     */
    protected EpisodeComment(Parcel in) {
        this.id = in.readInt();
        this.createdTime = in.readLong();
        this.permit = in.readByte() != 0;
        this.userId = in.readInt();
        this.score = in.readInt();
        this.episodeId = in.readInt();
        this.comment = in.readString();
    }

    public static final Creator<EpisodeComment> CREATOR = new Creator<EpisodeComment>() {
        public EpisodeComment createFromParcel(Parcel source) {
            return new EpisodeComment(source);
        }

        public EpisodeComment[] newArray(int size) {
            return new EpisodeComment[size];
        }
    };
}
