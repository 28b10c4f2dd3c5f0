/*
 * Holds the server data for one class of a lecture: ids, titles, status codes, times and offline
 * size, plus a nested teacher, comment stats, owning lectures and ticket. Every field is read-only
 * through getters except offlineSize, which has a setter. Episodes pass between components as a
 * Parcel. Nested objects are written with writeParcelable or writeList and rebuilt with the class
 * loader of their own type.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.truman.util.TimeUtils;

import java.util.ArrayList;

/**
 * One class of a lecture. status: 1 the live room is open, 3 replay can be played and
 * downloaded, anything else closed. playStatus 0 means not started yet. Times are epoch ms.
 * writeToParcel and the Parcel constructor must keep the same order.
 */
public class Episode extends BaseData implements Parcelable {
    private int id;
    private String title;
    private String name;
    private int status;
    private int playStatus;
    private long startTime;
    private long endTime;
    private String materialId;
    /**
     * Size of the offline data in megabytes.
     */
    private float offlineSize;
    /**
     * teacher, commentStat and ticket may be null. writeParcelable writes a null marker for them,
     * and readParcelable then returns null again.
     */
    private Teacher teacher;
    private EpisodeCommentStat commentStat;
    private ArrayList<BelongLecture> belongs;
    private Ticket ticket;

    public Episode() {
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public int getPlayStatus() {
        return playStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Start and end as "2014.01.01 13:09-15:12".
     */
    public String formatTime() {
        return TimeUtils.formatPeriodUseDotDefault(startTime, endTime);
    }

    public String getMaterialId() {
        return materialId;
    }

    /**
     * offlineSize is the only field with a setter, so the size can be filled in after the episode
     * has been built.
     */
    public void setOfflineSize(float offlineSize) {
        this.offlineSize = offlineSize;
    }

    /**
     * offlineSize taken as megabytes, e.g. 1.5 gives 1572864.
     */
    public long getOfflineSizeBytes() {
        // The multiplication runs in float before the cast, so any fraction of a byte is dropped.
        // For example, 0.3 gives 0.3 * 1048576 = 314572.8, which becomes 314572.
        return (long) (offlineSize * 1024 * 1024);
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public EpisodeCommentStat getCommentStat() {
        return commentStat;
    }

    public ArrayList<BelongLecture> getBelongs() {
        return belongs;
    }

    public Ticket getTicket() {
        return ticket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.name);
        dest.writeInt(this.status);
        dest.writeInt(this.playStatus);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.materialId);
        dest.writeFloat(this.offlineSize);
        dest.writeParcelable(this.teacher, flags);
        dest.writeParcelable(this.commentStat, flags);
        // writeList stores each element together with its type. A null belongs is written as a
        // null marker.
        dest.writeList(this.belongs);
        dest.writeParcelable(this.ticket, flags);
    }

    protected Episode(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.name = in.readString();
        this.status = in.readInt();
        this.playStatus = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.materialId = in.readString();
        this.offlineSize = in.readFloat();
        this.teacher = in.readParcelable(Teacher.class.getClassLoader());
        this.commentStat = in.readParcelable(EpisodeCommentStat.class.getClassLoader());
        // A fresh list is created before readList fills it in place. If belongs was null when
        // written, readList adds nothing, so after a round trip belongs is an empty list, never
        // null.
        this.belongs = new ArrayList<BelongLecture>();
        in.readList(this.belongs, BelongLecture.class.getClassLoader());
        // ticket is read last because it is written last. Ticket's class loader lets
        // readParcelable find its CREATOR.
        this.ticket = in.readParcelable(Ticket.class.getClassLoader());
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        public Episode createFromParcel(Parcel source) {
            return new Episode(source);
        }

        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
