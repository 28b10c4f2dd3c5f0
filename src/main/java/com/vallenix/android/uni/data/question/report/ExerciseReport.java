package com.vallenix.android.uni.data.question.report;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.data.IExerciseReport;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.lotterycard.LotteryCard;

/**
 * The report of a submitted exercise. answers is indexed by sheet position and holds null for
 * questions that take no answer. elapsedTime in seconds. difficulty is the sheet's difficulty and
 * difficultyInterval the range it is shown in, as "low,high". keypoints are the keypoints the
 * questions cover; lotteryCard is null unless the submit won one.
 */
public class ExerciseReport extends BaseData implements IExerciseReport {
    private int exerciseId;
    private AnswerReport[] answers;
    private int questionCount;
    private int correctCount;
    private int elapsedTime;
    private double difficulty;
    private String difficultyInterval;
    private Keypoint[] keypoints;
    private LotteryCard lotteryCard;

    public int getExerciseId() {
        return exerciseId;
    }

    public AnswerReport[] getAnswers() {
        return answers;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    public int getElapsedTime() {
        return elapsedTime;
    }

    public double getDifficulty() {
        return difficulty;
    }

    public String getDifficultyInterval() {
        return difficultyInterval;
    }

    public Keypoint[] getKeypoints() {
        return keypoints;
    }

    public LotteryCard getLotteryCard() {
        return lotteryCard;
    }

    public boolean hasWrongQuestion() {
        for (AnswerReport answer : answers) {
            if (answer != null && answer.isWrong()) {
                return true;
            }
        }
        return false;
    }
}
