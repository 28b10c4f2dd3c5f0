package com.vallenix.android.uni.data.question;

import com.vallenix.android.common.data.BaseData;
import com.vallenix.android.common.data.IExercise;
import com.vallenix.android.uni.logic.QuestionLogic;
import com.vallenix.android.uni.util.QuestionUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * An exercise: its sheet and the user's answers keyed by sheet position. status is
 * STATUS_ANSWERING until it is submitted, then STATUS_FINISHED or, with questions left open,
 * STATUS_UNFINISHED. version counts the answer updates the server has taken. Times in ms;
 * currentTime is the server's clock when it sent the exercise.
 */
public class Exercise extends BaseData implements IExercise {
    public static final int STATUS_ANSWERING = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_UNFINISHED = 3;

    private int id;
    private Sheet sheet;
    private int status;
    private Map<Integer, UserAnswer> userAnswers = new HashMap<Integer, UserAnswer>();
    private int version;
    private long createdTime;
    private long updatedTime;
    private long currentTime;

    public int getId() {
        return id;
    }

    public Sheet getSheet() {
        return sheet;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSubmitted() {
        return status == STATUS_FINISHED || status == STATUS_UNFINISHED;
    }

    public Map<Integer, UserAnswer> getUserAnswers() {
        return userAnswers;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    /**
     * The seconds spent on all answers together.
     */
    public int getTotalTime() {
        int total = 0;
        for (UserAnswer userAnswer : userAnswers.values()) {
            total += userAnswer.getTime();
        }
        return total;
    }

    /**
     * Whether every question that takes an answer has a done answer. The question types come from
     * the ones stored for this exercise in the course; without them every question counts as one
     * that takes an answer. Positions holding no question (id 0) are skipped.
     */
    public boolean isAllQuestionsDone(int courseId) {
        int[] questionTypes = QuestionLogic.getInstance().getExerciseQuestionTypeFromLocal(courseId, id);
        int[] questionIds = sheet.getQuestionIds();
        for (int i = 0; i < questionIds.length; i++) {
            if (questionIds[i] <= 0) {
                continue;
            }
            if (questionTypes != null && !QuestionUtils.isAnswerable(questionTypes[i])) {
                continue;
            }
            UserAnswer userAnswer = userAnswers.get(i);
            if (userAnswer == null || !userAnswer.isDone()) {
                return false;
            }
        }
        return true;
    }
}
