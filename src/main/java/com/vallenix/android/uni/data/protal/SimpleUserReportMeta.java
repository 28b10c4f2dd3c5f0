package com.vallenix.android.uni.data.protal;

import com.vallenix.android.common.data.BaseData;

/**
 * The distribution of forecast scores over all users of a course: mean, standard deviation and
 * the full mark.
 */
public class SimpleUserReportMeta extends BaseData {
    private double avgForecastScore;
    private double sigma;
    private int fullMark;

    public double getAvgForecastScore() {
        return avgForecastScore;
    }

    public double getSigma() {
        return sigma;
    }

    public int getFullMark() {
        return fullMark;
    }
}
