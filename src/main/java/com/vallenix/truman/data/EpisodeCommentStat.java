/*
 * Summarizes the comments on one episode (count, average score and a myScore value) and carries
 * them across Parcel boundaries. Unlike EpisodeComment it does not extend BaseData. writeToParcel
 * and the Parcel constructor share one fixed field order.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

public class EpisodeCommentStat implements Parcelable {
    private int count;
    private double avgScore;
    private int myScore;
    private int episodeId;

    public void setCount(int count) {
        this.count = count;
    }

    public void setAvgScore(double avgScore) {
        this.avgScore = avgScore;
    }

    public void setMyScore(int myScore) {
        this.myScore = myScore;
    }

    public void setEpisodeId(int episodeId) {
        this.episodeId = episodeId;
    }

    public int getCount() {
        return count;
    }

    public double getAvgScore() {
        return avgScore;
    }

    public int getMyScore() {
        return myScore;
    }

    public int getEpisodeId() {
        return episodeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: the Parcel constructor reads count, avgScore, myScore and
        // episodeId in exactly this sequence, so changing one side alone misreads every later
        // field.
        dest.writeInt(this.count);
        dest.writeDouble(this.avgScore);
        dest.writeInt(this.myScore);
        dest.writeInt(this.episodeId);
    }

    public EpisodeCommentStat() {
    }

    /**
     * Protected so that only CREATOR and subclasses rebuild an instance from a Parcel.
     */
    protected EpisodeCommentStat(Parcel in) {
        this.count = in.readInt();
        this.avgScore = in.readDouble();
        this.myScore = in.readInt();
        this.episodeId = in.readInt();
    }

    public static final Creator<EpisodeCommentStat> CREATOR = new Creator<EpisodeCommentStat>() {
        public EpisodeCommentStat createFromParcel(Parcel source) {
            return new EpisodeCommentStat(source);
        }

        public EpisodeCommentStat[] newArray(int size) {
            return new EpisodeCommentStat[size];
        }
    };
}
