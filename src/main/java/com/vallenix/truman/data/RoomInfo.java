/*
 * Tracks one live classroom's state on the client: head counts, the teacher and assistants, who is
 * online, and the mic queue where users raise hands and one speaker is let in. Event methods such
 * as userEnter, micApplied, micApproved and micCanceled update three linked fields together:
 * micQueue, currMicUserId and myMicStatus, and myMicStatus changes only when the event's user
 * equals loginUserId. Closing the queue empties it and marks the local user unavailable, and
 * opening it resets the user to idle. The object is Parcelable, and the fields are written and
 * read back in one fixed order.
 */
package com.vallenix.truman.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.vallenix.truman.util.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RoomInfo implements Parcelable {
    private static final String TAG = "RoomInfo";

    /**
     * Values held in myMicStatus for the logged-in user; closing the queue sets
     * MIC_STATUS_UNAVAILABILITY, while opening it, cancelling or clearing the queue sets
     * MIC_STATUS_IDLE.
     */
    public static final int MIC_STATUS_IDLE = 10;    // 空闲
    public static final int MIC_STATUS_APPLY = 20;   // 发送举手
    public static final int MIC_STATUS_APPLIED = 25; // 已经举手
    public static final int MIC_STATUS_APPROVED = 30;// 老师接入
    public static final int MIC_STATUS_QUEUE_CLOSE = 60;// 队列关闭(封麦)
    public static final int MIC_STATUS_UNAVAILABILITY = 999;

    /**
     * isClassStart compares this against TimeUtils.APP_START_TIME, so the default 0 reads as not
     * started.
     */
    private long startTime;
    private long latestMessageId;
    private long latestStrokeId;
    private int studentCount;
    private int teacherCount;
    private int userCount;
    private int roomId;
    private int loginUserId;

    private int teacherId;
    private String teacherName;
    private boolean isTeacherOnline = false;
    /**
     * Read by isAssistant; the setter stores the caller's list itself, so later changes to that
     * list show up here.
     */
    private List<Integer> assistantList = new ArrayList<>();
    private int onlineUserCount = 0; //总在线人数

    /**
     * 0 means nobody is connected; userQuit, micCanceled, micQueueRemove, closeMicQueue and
     * micCancelAll reset it to 0.
     */
    private int currMicUserId; // 当前接入userId
    /**
     * Kept in application order; entries added by micApplied carry only a user id.
     */
    private ArrayList<UserInfo> micQueue = new ArrayList<>();   //排麦队列
    private boolean isMicQueueClosed = false;//封麦状态，默认不封麦
    private int myMicStatus = MIC_STATUS_IDLE;

    public List<Integer> getAssistantList() {
        return assistantList;
    }

    public void setAssistantList(List<Integer> assistantList) {
        this.assistantList = assistantList;
    }

    public int getOnlineUserCount() {
        return onlineUserCount;
    }

    /**
     * When no speaker is set, the head of the queue is promoted and stored, so later calls keep
     * returning it. For example, with currMicUserId 0 and a queue holding users 7 then 9, the
     * first call sets the field to 7 and returns 7; with an empty queue it returns 0.
     */
    public int getMicCurrUserId() {
        if (currMicUserId != 0) {
            return currMicUserId;
        } else {
            if (micQueue.size() > 0) {
                //TODO: 是否由服务器信令给出
                currMicUserId = micQueue.get(0).getId();
            }
            return currMicUserId;
        }
    }

    public ArrayList<UserInfo> getMicQueue() {
        return micQueue;
    }

    public void setMicQueue(ArrayList<UserInfo> micQueue) {
        this.micQueue = micQueue;
    }

    /**
     * Guards against a null list passed to setMicQueue.
     */
    public int getMicQueueSize() {
        return micQueue == null ? 0 : micQueue.size();
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserCount(int userCount) {
        this.userCount = userCount;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public boolean isClassStart() {
        return startTime > TimeUtils.APP_START_TIME;
    }

    public long getLatestMessageId() {
        return latestMessageId;
    }

    public void setLatestMessageId(long latestMessageId) {
        this.latestMessageId = latestMessageId;
    }

    public long getLatestStrokeId() {
        return latestStrokeId;
    }

    public void setLatestStrokeId(long latestStrokeId) {
        this.latestStrokeId = latestStrokeId;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public int getTeacherCount() {
        return teacherCount;
    }

    public void setTeacherCount(int teacherCount) {
        this.teacherCount = teacherCount;
    }

    public boolean isTeacherOnline() {
        return isTeacherOnline;
    }

    public boolean isTeacher(int uid) {
        return teacherId == uid;
    }

    public boolean isAssistant(int uid) {
        return assistantList.contains(uid);
    }

    public void setTeacherOnline(boolean isTeacherOnline) {
        this.isTeacherOnline = isTeacherOnline;
    }

    public boolean isMicQueueClosed() {
        return isMicQueueClosed;
    }

    /**
     * Delegates to closeMicQueue or openMicQueue, so the setter also clears or resets the other
     * mic fields rather than only flipping the flag.
     */
    public void setMicQueueClosed(boolean isMicQueueClosed) {
        Log.d(TAG, "setMicQueueClosed isMicQueueClosed:" + isMicQueueClosed);
        if (isMicQueueClosed) {
            closeMicQueue();
        } else {
            openMicQueue();
        }
    }

    public int getRoomId() {
        return roomId;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public int getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(int loginUserId) {
        this.loginUserId = loginUserId;
    }

    public int getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(int teacherId) {
        this.teacherId = teacherId;
    }

    public void setOnlineUserCount(int onlineUserCount) {
        this.onlineUserCount = onlineUserCount;
    }

    public int getMyMicStatus() {
        return myMicStatus;
    }

    public void setMyMicStatus(int myMicStatus) {
        this.myMicStatus = myMicStatus;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public void teacherEnter(int teacherId) {
        userEnter(teacherId);
    }

    public void teacherQuit(int teacherId) {
        userQuit(teacherId);
    }

    /**
     * Counts every call, so the same user entering twice adds 2 to onlineUserCount.
     */
    public void userEnter(int userId) {
        if (this.teacherId == userId) {
            this.isTeacherOnline = true;
        }
        onlineUserCount++;
    }

    /**
     * Also drops the user from the speaker slot, but leaves any queue entry for that user in
     * place.
     */
    public void userQuit(int userId) {
        if (teacherId == userId) {
            isTeacherOnline = false;
        }
        if (currMicUserId == userId) {
            currMicUserId = 0;
        }
        onlineUserCount--;
    }

    /**
     * A user already in the queue is not added again, so repeated hand raises keep their first
     * position.
     */
    public void micApplied(int userId) {
        if (isCurrUser(userId)) {
            myMicStatus = MIC_STATUS_APPLIED;
        }
        if (!isMicQueueContains(userId)) {
            micQueueAdd(userId);
        }
    }

    /**
     * Sets the speaker without checking or removing the user's queue entry, so an approved user
     * stays listed in micQueue.
     */
    public void micApproved(int userId) {
        if (isCurrUser(userId)) {
            myMicStatus = MIC_STATUS_APPROVED;
        }
        currMicUserId = userId;
    }

    /**
     * Clears the user from the speaker slot and the queue, and resets the local status only if the
     * user is the logged-in one.
     */
    public void micCanceled(int userId) {
        if (isCurrUser(userId)) {
            myMicStatus = MIC_STATUS_IDLE;
        }
        if (currMicUserId == userId) {
            currMicUserId = 0;
        }
        micQueueRemove(userId);
    }

    /**
     * Empties the queue and speaker slot and marks the local user unavailable until openMicQueue
     * runs.
     */
    public void closeMicQueue() {
        isMicQueueClosed = true;
        micQueue.clear();
        currMicUserId = 0;
        myMicStatus = MIC_STATUS_UNAVAILABILITY;
    }

    /**
     * Leaves micQueue and currMicUserId unchanged; after a close they are already empty and 0.
     */
    public void openMicQueue() {
        isMicQueueClosed = false;
        myMicStatus = MIC_STATUS_IDLE;
    }

    /**
     * Same clearing as closeMicQueue, but the queue stays open and the local user goes back to
     * idle.
     */
    public void micCancelAll() {
        micQueue.clear();
        currMicUserId = 0;
        myMicStatus = MIC_STATUS_IDLE;
    }

    private boolean isCurrUser(int userId) {
        return loginUserId == userId;
    }

    private boolean isMicQueueContains(int userId) {
        for (UserInfo user : micQueue) {
            if (user.getId() == userId) {
                return true;
            }
        }
        return false;
    }


    private void micQueueAdd(int userId) {
        UserInfo user = new UserInfo();
        user.setId(userId);
        micQueue.add(user);
    }


    /**
     * Removes the first entry with a matching id and returns it, or returns null if none matches.
     * The return right after micQueue.remove keeps the iterator from advancing over a modified
     * list.
     */
    private UserInfo micQueueRemove(int userId) {
        if (userId == currMicUserId) {
            currMicUserId = 0;
        }
        Iterator<UserInfo> iterator = micQueue.iterator();
        while (iterator.hasNext()) {
            UserInfo user = iterator.next();
            if (user.getId() == userId) {
                micQueue.remove(user);
                return user;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.startTime);
        dest.writeLong(this.latestMessageId);
        dest.writeLong(this.latestStrokeId);
        dest.writeInt(this.studentCount);
        dest.writeInt(this.teacherCount);
        dest.writeInt(this.userCount);
        dest.writeInt(this.roomId);
        dest.writeInt(this.teacherId);
        dest.writeString(this.teacherName);
        dest.writeByte(isTeacherOnline ? (byte) 1 : (byte) 0);
        dest.writeInt(this.onlineUserCount);

        dest.writeList(this.assistantList);
        dest.writeList(this.micQueue);
        dest.writeInt(this.currMicUserId);
        dest.writeByte(isMicQueueClosed ? (byte) 1 : (byte) 0);
        dest.writeInt(this.loginUserId);
        dest.writeInt(this.myMicStatus);
    }

    public RoomInfo() {
    }

    /**
     * Reads in exactly the order writeToParcel writes.
     */
    private RoomInfo(Parcel in) {
        this.startTime = in.readLong();
        this.latestMessageId = in.readLong();
        this.latestStrokeId = in.readLong();
        this.studentCount = in.readInt();
        this.teacherCount = in.readInt();
        this.userCount = in.readInt();
        this.roomId = in.readInt();
        this.teacherId = in.readInt();
        this.teacherName = in.readString();
        this.isTeacherOnline = in.readByte() != 0;
        this.onlineUserCount = in.readInt();

        // The lists are created here because readList adds into an existing list rather than
        // returning a new one.
        this.assistantList = new ArrayList<>();
        in.readList(this.assistantList, Integer.class.getClassLoader());
        this.micQueue = new ArrayList<>();
        in.readList(this.micQueue, UserInfo.class.getClassLoader());
        this.currMicUserId = in.readInt();
        this.isMicQueueClosed = in.readByte() != 0;
        this.loginUserId = in.readInt();
        this.myMicStatus = in.readInt();
    }

    public static final Parcelable.Creator<RoomInfo> CREATOR = new Parcelable.Creator<RoomInfo>() {
        @Override
        public RoomInfo createFromParcel(Parcel source) {
            return new RoomInfo(source);
        }

        @Override
        public RoomInfo[] newArray(int size) {
            return new RoomInfo[size];
        }
    };
}
