package com.vallenix.android.uni.data.protal;

import com.vallenix.android.common.data.BaseData;

/**
 * The user's ability report for a course: forecast score, answered questions, practice days, and
 * the distribution of all users' forecast scores. forecastScore stays -1 until the server has
 * enough answers to forecast. updatedTime in ms.
 */
public class SimpleUserReport extends BaseData {
    private double forecastScore = -1;
    private double avgForecastScore;
    private double sigma;
    private int fullMark;
    private int answerCount;
    private int exerciseDay;
    private long updatedTime;

    public boolean hasForcastScore() {
        return forecastScore >= 0;
    }

    public double getForecastScore() {
        return forecastScore;
    }

    public double getAvgForecastScore() {
        return avgForecastScore;
    }

    public double getSigma() {
        return sigma;
    }

    public int getFullMark() {
        return fullMark;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getExerciseDay() {
        return exerciseDay;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Takes over the distribution from the meta.
     */
    public void set(SimpleUserReportMeta meta) {
        avgForecastScore = meta.getAvgForecastScore();
        sigma = meta.getSigma();
        fullMark = meta.getFullMark();
    }
}
