/*
 * Models a sellable course: its sale window and price, teaching and tutoring time windows,
 * enrolment counts, publish and play status, and its teachers and episodes. Instances come from
 * setters or from a Parcel, and writeToParcel and the private Parcel constructor share one field
 * order that both must keep. isPlaying, parseDescUrls and getTeacherStr derive values from the
 * current time, the HTML-like desc and the teacher list.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.vallenix.android.common.data.BaseData;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Lecture extends BaseData implements Parcelable {
    
    /**
     * Values for salesStatus.
     */
    public static final int SALE_STATUS_EXPIRED = -1;//售卖状态过期
    public static final int SALE_STATUS_AVAILABLE = 0;//售卖中
    public static final int SALE_STATUS_END = 1;//售卖结束
    public static final int SALE_STATUS_PREPARED = 2; //即将售卖
    
    /**
     * Values for status, kept apart from the sale status codes.
     */
    public static final int STATUS_OFFLINE = -1; //下线
    public static final int STATUS_EDITING = 0; //编辑中
    public static final int STATUS_PUBLISHED = 1;
    
    /**
     * Values for playStatus; they are stored as given and are independent of isPlaying, which
     * checks only the time window.
     */
    public static final int PLAY_STATUS_NOT_READY = 0;
    public static final int PLAY_STATUS_PLAYING = 1;
    public static final int PLAY_STATUS_FINISHED = 2;
    public static final int PLAY_STATUS_EXPIRED = 3;
    
    private int id;
    private String title;
    private String brief;
    private int classHours;
    private String desc;
    private long startSaleTime;
    private long stopSaleTime;
    private float price;
    private boolean free;
    private boolean paid;
    
    private boolean hasAddress;
    private int salesStatus;
    private long startTime; //授课开始时间
    private long endTime; //授课结束时间
    private long tutoringStartTime;
    private long tutoringEndTime;
    
    private int availableCount;
    private int studentCount;
    private int studentLimit; //学生人数限制
    private int status;
    private int playStatus;
    private float playProgress;
    
    /**
     * Null under the no-argument constructor until setTeachers runs, so getTeacherStr throws in
     * that state.
     */
    private ArrayList<Teacher> teachers;
    private ArrayList<Episode> episodes;
    
    /**
     * transient keeps the compiled Pattern out of serialized forms. The field initializer rebuilds
     * it on every construction, the Parcel constructor included. Group 1 captures the quoted value
     * after src= that starts with http.
     */
    private transient Pattern urlPattern = Pattern.compile("src=\"(http[^\\\"]+)\"");
    
    public Lecture() {
        super();
    }
    
    /**
     * Reads fields in exactly the order writeToParcel writes them. The booleans arrive as ints,
     * where only 1 means true. teachers and episodes always end up as non-null lists, filled by
     * readList with each element class's loader.
     */
    private Lecture(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.brief = in.readString();
        this.classHours = in.readInt();
        this.desc = in.readString();
        this.startSaleTime = in.readLong();
        this.stopSaleTime = in.readLong();
        this.price = in.readFloat();
        this.free = in.readInt() == 1;
        this.paid = in.readInt() == 1;
        this.hasAddress = in.readInt() == 1;
        this.salesStatus = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.tutoringStartTime = in.readLong();
        this.tutoringEndTime = in.readLong();
        this.availableCount = in.readInt();
        this.studentCount = in.readInt();
        this.studentLimit = in.readInt();
        this.status = in.readInt();
        this.playStatus = in.readInt();
        this.playProgress = in.readFloat();
        this.teachers = new ArrayList<Teacher>();
        in.readList(this.teachers, Teacher.class.getClassLoader());
        this.episodes = new ArrayList<Episode>();
        in.readList(this.episodes, Episode.class.getClassLoader());
    }
    
    /**
     * The window is inclusive at both ends. With startTime 1000 and endTime 2000 in epoch
     * milliseconds, a current time of exactly 2000 still counts as playing, and 2001 does not.
     */
    public boolean isPlaying() {
        long currTime = System.currentTimeMillis();

        return currTime >= startTime && currTime <= endTime;
    }
    
    /**
     * Collects the URL of each src="http..." match in desc, in order, and returns an empty list when nothing
     * matches. desc must be non-null, because the matcher is built on it directly.
     */
    public ArrayList<String> parseDescUrls() {
        ArrayList<String> urls = new ArrayList<String>();
        Matcher m = urlPattern.matcher(desc);
        while (m.find()) {
            urls.add(m.group(1));
        }
        return urls;
    }
    

    public int getPlayStatus() {
        return playStatus;
    }


    public void setPlayStatus(int playStatus) {
        this.playStatus = playStatus;
    }


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    
    public String getTitle() {
        return title;
    }
    
    public void setTitle(String title) {
        this.title = title;
    }
    
    public String getBrief() {
        return brief;
    }
    
    public void setBrief(String brief) {
        this.brief = brief;
    }
    
    public ArrayList<Teacher> getTeachers() {
        return teachers;
    }
    
    public String getTeacherStr() {
        // Names are copied in list order into an array sized to the list, so the join keeps
        // teacher order.
        String[] teacherNames = new String[teachers.size()];
        for (int i = 0; i < teachers.size(); i++) {
            teacherNames[i] = teachers.get(i).getName();
        }
        
        // Joins with a full-width comma, so the names A and B give "A，B". An empty list gives an
        // empty string.
        return StringUtils.join(teacherNames, "，");
    }

    public void setTeachers(ArrayList<Teacher> teachers) {
        this.teachers = teachers;
    }

    public int getClassHours() {
        return classHours;
    }

    public void setClassHours(int classHours) {
        this.classHours = classHours;
    }

    public long getStartSaleTime() {
        return startSaleTime;
    }

    public void setStartSaleTime(long startSellTime) {
        this.startSaleTime = startSellTime;
    }

    public long getStopSaleTime() {
        return stopSaleTime;
    }

    public void setStopSaleTime(long stopSellTime) {
        this.stopSaleTime = stopSellTime;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isHasAddress() {
        return hasAddress;
    }

    public void setHasAddress(boolean hasAddress) {
        this.hasAddress = hasAddress;
    }

    public int getSalesStatus() {
        return salesStatus;
    }

    public void setSalesStatus(int salesStatus) {
        this.salesStatus = salesStatus;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getTutoringEndTime() {
        return tutoringEndTime;
    }

    public void setTutoringEndTime(long tutoringEndTime) {
        this.tutoringEndTime = tutoringEndTime;
    }

    public long getTutoringStartTime() {
        return tutoringStartTime;
    }

    public void setTutoringStartTime(long tutoringStartTime) {
        this.tutoringStartTime = tutoringStartTime;
    }

    public int getAvailableCount() {
        return availableCount;
    }

    public void setAvailableCount(int availableCount) {
        this.availableCount = availableCount;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public ArrayList<Episode> getEpisodes() {
        return episodes;
    }

    public void setEpisodes(ArrayList<Episode> episodes) {
        this.episodes = episodes;
    }

    public int getStudentLimit() {
        return studentLimit;
    }

    public void setStudentLimit(int studentLimit) {
        this.studentLimit = studentLimit;
    }

    public float getPlayProgress() {
        return playProgress;
    }

    public void setPlayProgress(float playProgress) {
        this.playProgress = playProgress;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.brief);
        dest.writeInt(this.classHours);
        dest.writeString(this.desc);
        dest.writeLong(this.startSaleTime);
        dest.writeLong(this.stopSaleTime);
        dest.writeFloat(this.price);
        dest.writeInt(this.free ? 1 : 0);
        dest.writeInt(this.paid ? 1 : 0);
        // Same 1/0 int encoding as free and paid, written with the condition inverted.
        dest.writeInt(!this.hasAddress ? 0 : 1);
        dest.writeInt(this.salesStatus);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeLong(this.tutoringStartTime);
        dest.writeLong(this.tutoringEndTime);
        dest.writeInt(this.availableCount);
        dest.writeInt(this.studentCount);
        dest.writeInt(this.studentLimit);
        dest.writeInt(this.status);
        dest.writeInt(this.playStatus);
        dest.writeFloat(this.playProgress);
        // writeList writes each element through Parcel.writeValue, so Teacher and Episode elements
        // must be types it supports, such as Parcelable.
        dest.writeList(this.teachers);
        dest.writeList(this.episodes);
    }
    
    /**
     * The platform uses this to rebuild Lecture objects; it delegates to the private Parcel
     * constructor.
     */
    public static final Creator<Lecture> CREATOR = new Creator<Lecture>() {
        public Lecture createFromParcel(Parcel source) {
            return new Lecture(source);
        }

        public Lecture[] newArray(int size) {
            return new Lecture[size];
        }
    };
}
