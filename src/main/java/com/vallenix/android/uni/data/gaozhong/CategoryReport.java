/*
 * Holds one user's figures for a single keypoint: exercise and answer counts plus total and gained
 * capacity. It has only getters, so every field stays 0 unless code outside this class fills it.
 */
package com.vallenix.android.uni.data.gaozhong;

import com.vallenix.android.common.data.BaseData;

public class CategoryReport extends BaseData {

    private int userId;
    private int keypointId;
    private int exerciseCount;
    private int answerCount;
    private int totalCapacity;
    private int gainCapacity;


    public int getUserId() {
        return userId;
    }

    public int getKeypointId() {
        return keypointId;
    }

    public int getExerciseCount() {
        return exerciseCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getTotalCapacity() {
        return totalCapacity;
    }

    public int getGainCapacity() {
        return gainCapacity;
    }
}
