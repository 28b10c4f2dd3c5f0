/*
 * Holds one teaching episode as plain fields: title, material id, status, id, an enter-room
 * interval, start and end times, course id, student and offline counts, the teacher, and comment
 * statistics, each reached only through its own getter and setter with no logic between them.
 */
package com.vallenix.truman.data;

import com.vallenix.android.common.data.BaseData;

public class TeacherEpisode extends BaseData {

    /**
     * Fields not set stay at their Java defaults: 0 for the numbers and null for the strings,
     * teacher and commentStat.
     */
    private String title;
    private String materialId;
    private int status;
    private int id;
    private int enterRoomTimeInterval;
    /**
     * Both times are plain longs; nothing here checks that endTime is after startTime.
     */
    private long startTime;
    private long endTime;
    private int courseId;
    private int studentCount;
    private int offlineSize;
    /**
     * Returned as stored, so callers must handle null when no teacher was set.
     */
    private Teacher teacher;
    private EpisodeCommentStat commentStat;

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStudentCount(int studentCount) {
        this.studentCount = studentCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setOfflineSize(int offlineSize) {
        this.offlineSize = offlineSize;
    }

    public void setEnterRoomTimeInterval(int enterRoomTimeInterval) {
        this.enterRoomTimeInterval = enterRoomTimeInterval;
    }


    public long getStartTime() {
        return startTime;
    }

    public int getId() {
        return id;
    }

    public int getStudentCount() {
        return studentCount;
    }

    public String getTitle() {
        return title;
    }

    public String getMaterialId() {
        return materialId;
    }

    public int getStatus() {
        return status;
    }

    public int getCourseId() {
        return courseId;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getOfflineSize() {
        return offlineSize;
    }

    public int getEnterRoomTimeInterval() {
        return enterRoomTimeInterval;
    }

    public Teacher getTeacher() {
        return teacher;
    }

    public void setTeacher(Teacher teacher) {
        this.teacher = teacher;
    }

    public EpisodeCommentStat getCommentStat() {
        return commentStat;
    }

    public void setCommentStat(EpisodeCommentStat commentStat) {
        this.commentStat = commentStat;
    }

}
