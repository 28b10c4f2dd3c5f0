/*
 * Holds a type code and a list of JamsEntity, each describing one scheduled exam with its times,
 * enrollment state, texts and banners. JamsEntity.getExamStatus maps a given time to one of five
 * status constants, using fixed five- and fifteen-minute windows around the start time. Both
 * classes are Parcelable: the outer writeToParcel writes the list with writeList and its Parcel
 * constructor reads it back into a new ArrayList through JamsEntity's class loader, so each
 * element is rebuilt with JamsEntity.CREATOR.
 */
package com.vallenix.android.uni.data.mokao;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

import java.util.ArrayList;
import java.util.List;

public class MkdsCurrent extends BaseData implements Parcelable {

    private int type;
    /**
     * Null on a default-constructed instance until setJams is called; after unparceling it is
     * always a non-null ArrayList.
     */
    private List<JamsEntity> jams;

    public void setType(int type) {
        this.type = type;
    }

    public void setJams(List<JamsEntity> jams) {
        this.jams = jams;
    }

    public int getType() {
        return type;
    }

    public List<JamsEntity> getJams() {
        return jams;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        // writeList records each element with a type tag, so the list must hold only values a
        // Parcel can write, such as JamsEntity.
        dest.writeList(jams);
    }

    public MkdsCurrent() {
    }

    /**
     * The type must be read before the list to match writeToParcel; the class loader lets readList
     * find JamsEntity.CREATOR.
     */
    protected MkdsCurrent(Parcel in) {
        this.type = in.readInt();
        jams = new ArrayList<JamsEntity>();
        in.readList(jams, JamsEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<MkdsCurrent> CREATOR = new Parcelable.Creator<MkdsCurrent>() {
        public MkdsCurrent createFromParcel(Parcel source) {
            return new MkdsCurrent(source);
        }

        public MkdsCurrent[] newArray(int size) {
            return new MkdsCurrent[size];
        }
    };

    /**
     * One scheduled exam: ids, start and end times, enrollment/creation/submission flags and texts
     * for display and sharing; its only logic is getExamStatus.
     */
    public static class JamsEntity implements Parcelable {
        // Exam status values returned by getExamStatus
        public static final int STATUS_EXAM_ENROLL = 1;
        public static final int STATUS_EXAM_ENTER_COUNT_DOWN = 3;
        public static final int STATUS_EXAM_START = 5;
        public static final int STATUS_EXAM_NOT_ENTER = 7;
        public static final int STATUS_EXAM_FINISH = 9;

        /**
         * 300000 ms; getExamStatus compares it directly with startTime, so startTime, endTime and
         * the time passed in must all be milliseconds on the same clock.
         */
        public static final int COUNT_DOWN_TIME = 5 * 60 * 1000;

        /**
         * 900000 ms after startTime, the point after which getExamStatus reports
         * STATUS_EXAM_NOT_ENTER instead of STATUS_EXAM_START.
         */
        public static final int NOT_ENTER_TIME = 15 * 60 * 1000;

        private int courseId;
        private String coursePrefix;
        private int id;
        private int sheetId;
        private long startTime;
        private long endTime;
        private String desc;
        private boolean jamEnrolled;
        private boolean jamCreated;
        private boolean jamSubmitted;
        private String enrollTip;
        private String subject;
        private String title;
        private String shareText;
        private String bannerImageId;
        private String bannerLink;
        private String bannerImageId2;
        private String bannerLink2;
        private String mobileDesc;
        private String enrollShareText;

        /**
         * Checks "before start" first, then "after end", and treats everything in between as the
         * exam window. With startTime 1000000 and endTime 5000000: 800000 gives ENTER_COUNT_DOWN,
         * 700000 gives ENROLL, 1000000 and 1900000 give START, 1900001 and 5000000 give NOT_ENTER,
         * and 5000001 gives FINISH. If endTime is no more than 900000 ms after startTime,
         * NOT_ENTER can never be returned.
         */
        public int getExamStatus(long currentTime) {
            int status;

            if (currentTime < startTime) {
                // The countdown window is strict at its lower edge: exactly five minutes before
                // start still counts as enrollment.
                if (currentTime > (startTime - COUNT_DOWN_TIME)) {
                    status = STATUS_EXAM_ENTER_COUNT_DOWN;
                } else {
                    status = STATUS_EXAM_ENROLL;
                }

            } else if (currentTime > endTime) {
                // Only times strictly after endTime count as finished; the exact end time still
                // falls in the exam window.
                status = STATUS_EXAM_FINISH;
            } else {
                if (currentTime > (startTime + NOT_ENTER_TIME)) {
                    // Up to and including fifteen minutes after start counts as STATUS_EXAM_START;
                    // one millisecond later gives STATUS_EXAM_NOT_ENTER.
                    status = STATUS_EXAM_NOT_ENTER;
                } else {
                    status = STATUS_EXAM_START;
                }
            }

            return status;
        }

        public void setCourseId(int courseId) {
            this.courseId = courseId;
        }

        public void setCoursePrefix(String coursePrefix) {
            this.coursePrefix = coursePrefix;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSheetId(int sheetId) {
            this.sheetId = sheetId;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setJamEnrolled(boolean jamEnrolled) {
            this.jamEnrolled = jamEnrolled;
        }

        public void setJamCreated(boolean jamCreated) {
            this.jamCreated = jamCreated;
        }

        public void setJamSubmitted(boolean jamSubmitted) {
            this.jamSubmitted = jamSubmitted;
        }

        public void setEnrollTip(String enrollTip) {
            this.enrollTip = enrollTip;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setShareText(String shareText) {
            this.shareText = shareText;
        }

        public void setBannerImageId(String bannerImageId) {
            this.bannerImageId = bannerImageId;
        }

        public void setBannerLink(String bannerLink) {
            this.bannerLink = bannerLink;
        }

        public void setBannerImageId2(String bannerImageId2) {
            this.bannerImageId2 = bannerImageId2;
        }

        public void setBannerLink2(String bannerLink2) {
            this.bannerLink2 = bannerLink2;
        }

        public void setMobileDesc(String mobileDesc) {
            this.mobileDesc = mobileDesc;
        }

        public void setEnrollShareText(String enrollShareText) {
            this.enrollShareText = enrollShareText;
        }

        public int getCourseId() {
            return courseId;
        }

        public String getCoursePrefix() {
            return coursePrefix;
        }

        public int getId() {
            return id;
        }

        public int getSheetId() {
            return sheetId;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public String getDesc() {
            return desc;
        }

        public boolean getJamEnrolled() {
            return jamEnrolled;
        }

        public boolean getJamCreated() {
            return jamCreated;
        }

        public boolean getJamSubmitted() {
            return jamSubmitted;
        }

        public String getEnrollTip() {
            return enrollTip;
        }

        public String getSubject() {
            return subject;
        }

        public String getTitle() {
            return title;
        }

        public String getShareText() {
            return shareText;
        }

        public String getBannerImageId() {
            return bannerImageId;
        }

        public String getBannerLink() {
            return bannerLink;
        }

        public String getBannerImageId2() {
            return bannerImageId2;
        }

        public String getBannerLink2() {
            return bannerLink2;
        }

        public String getMobileDesc() {
            return mobileDesc;
        }

        public String getEnrollShareText() {
            return enrollShareText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Writes twenty values in a fixed order that the Parcel constructor mirrors; the times go
         * as longs and the three flags as single bytes, 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.courseId);
            dest.writeString(this.coursePrefix);
            dest.writeInt(this.id);
            dest.writeInt(this.sheetId);
            dest.writeLong(this.startTime);
            dest.writeLong(this.endTime);
            dest.writeString(this.desc);
            dest.writeByte(jamEnrolled ? (byte) 1 : (byte) 0);
            dest.writeByte(jamCreated ? (byte) 1 : (byte) 0);
            dest.writeByte(jamSubmitted ? (byte) 1 : (byte) 0);
            dest.writeString(this.enrollTip);
            dest.writeString(this.subject);
            dest.writeString(this.title);
            dest.writeString(this.shareText);
            dest.writeString(this.bannerImageId);
            dest.writeString(this.bannerLink);
            dest.writeString(this.bannerImageId2);
            dest.writeString(this.bannerLink2);
            dest.writeString(this.mobileDesc);
            dest.writeString(this.enrollShareText);
        }

        public JamsEntity() {
        }

        /**
         * Reads back in exactly the writeToParcel order; any nonzero flag byte becomes true.
         */
        protected JamsEntity(Parcel in) {
            this.courseId = in.readInt();
            this.coursePrefix = in.readString();
            this.id = in.readInt();
            this.sheetId = in.readInt();
            this.startTime = in.readLong();
            this.endTime = in.readLong();
            this.desc = in.readString();
            this.jamEnrolled = in.readByte() != 0;
            this.jamCreated = in.readByte() != 0;
            this.jamSubmitted = in.readByte() != 0;
            this.enrollTip = in.readString();
            this.subject = in.readString();
            this.title = in.readString();
            this.shareText = in.readString();
            this.bannerImageId = in.readString();
            this.bannerLink = in.readString();
            this.bannerImageId2 = in.readString();
            this.bannerLink2 = in.readString();
            this.mobileDesc = in.readString();
            this.enrollShareText = in.readString();
        }

        /**
         * Used by readList in MkdsCurrent and by Android to rebuild each JamsEntity from a Parcel.
         */
        public static final Creator<JamsEntity> CREATOR = new Creator<JamsEntity>() {
            public JamsEntity createFromParcel(Parcel source) {
                return new JamsEntity(source);
            }

            public JamsEntity[] newArray(int size) {
                return new JamsEntity[size];
            }
        };
    }
}
