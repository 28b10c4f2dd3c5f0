/*
 * A class-room user's id and nickname, made Parcelable so it can be passed between Android
 * components. getName and getNickname both return the nickname, and only the id can be changed
 * after construction.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

/**
 * A user in a class room: the id and the nickname shown for it.
 */
public class UserInfo extends BaseData implements Parcelable {
    private int id;
    private String nickname;

    public UserInfo() {
    }

    public UserInfo(int id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * The name to show, which is the nickname.
     */
    public String getName() {
        return nickname;
    }

    public String getNickname() {
        return nickname;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.nickname);
    }

    /**
     * Reads id, then nickname, which is the order writeToParcel writes them. The two methods must
     * change together, or the values are swapped or misread.
     */
    protected UserInfo(Parcel in) {
        this.id = in.readInt();
        this.nickname = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
