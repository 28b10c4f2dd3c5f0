package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;

/**
 * The question list of an exercise. type: 1 paper, 2 template, 3 keypoint (id 0: quick
 * practice), 4 wrong questions (see ExerciseUtils). keypointId is the keypoint the sheet was made
 * from; time the time limit in seconds.
 */
public class Sheet extends BaseData {
    private int id;
    private String name;
    private int type;
    private int keypointId;
    private int[] questionIds;
    private Chapter[] chapters;
    private long time;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public int getKeypointId() {
        return keypointId;
    }

    public int[] getQuestionIds() {
        return questionIds;
    }

    public int getQuestionCount() {
        return questionIds.length;
    }

    public Chapter[] getChapters() {
        return chapters;
    }

    public long getTime() {
        return time;
    }
}
