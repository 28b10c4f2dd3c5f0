package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

/**
 * Pass for the live/replay engine, sent by the server inside the episode and handed to
 * Live.enterRoom or OfflinePlay.openMedia. The engine reads the fields; the app only adds the
 * "sess" cookie value before handing it over.
 */
public class Ticket extends BaseData implements Parcelable {
    private int episodeId;
    private int roomId;
    private int userId;
    /**
     * Token the server issues for this user and episode.
     */
    private String sign;
    private String cookie;

    public Ticket() {
    }

    public int getEpisodeId() {
        return episodeId;
    }

    public int getRoomId() {
        return roomId;
    }

    public int getUserId() {
        return userId;
    }

    public String getSign() {
        return sign;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.episodeId);
        dest.writeInt(this.roomId);
        dest.writeInt(this.userId);
        dest.writeString(this.sign);
        dest.writeString(this.cookie);
    }

    protected Ticket(Parcel in) {
        this.episodeId = in.readInt();
        this.roomId = in.readInt();
        this.userId = in.readInt();
        this.sign = in.readString();
        this.cookie = in.readString();
    }

    public static final Creator<Ticket> CREATOR = new Creator<Ticket>() {
        public Ticket createFromParcel(Parcel source) {
            return new Ticket(source);
        }

        public Ticket[] newArray(int size) {
            return new Ticket[size];
        }
    };
}
