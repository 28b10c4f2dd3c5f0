/*
 * Home report panel showing the forecast score, check-in days, answer count and, when a countdown
 * applies, seconds left. It holds two containers, one with and one without the countdown, each
 * with its own counter views. renderUserReport shows exactly one container and fills only that
 * one's counters. The countdown label is chosen by whether the app is configured for gaokao.
 */
package com.vallenix.android.uni.ui.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.ui.magic.MagicIntView;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.constant.UIConst;
import com.vallenix.android.uni.data.protal.SimpleUserReport;

public class HomeReportView extends FbLinearLayout {

    private static final int PADDING = UIConst.MARGIN_NORMAL;

    @ViewId(R.id.text_countdown)
    private MagicIntView countDownView;
    @ViewId(R.id.text_forecast)
    private MagicIntView forcastView;
    @ViewId(R.id.text_checkin_count)
    private MagicIntView checkinCountView;
    @ViewId(R.id.text_answer_count)
    private MagicIntView answerCountView;
    @ViewId(R.id.text_label_countdown)
    private TextView countDownLabelView;
    //no countdown
    @ViewId(R.id.text_checkin_count_without_countdown)
    private MagicIntView checkinCountNoCountDownView;
    @ViewId(R.id.text_answer_count_without_countdown)
    private MagicIntView answerCountNoCountDownView;
    @ViewId(R.id.container_without_countdown)
    private View containerNoCountDown;
    @ViewId(R.id.container_with_countdown)
    private View containerWithCountDown;


    public HomeReportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HomeReportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeReportView(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        inflater.inflate(R.layout.portal_view_home_report, this, true);
        Injector.inject(this, this);
        // The label is chosen once in init from AppConfig, not on each render.
        if (AppConfig.getInstance().isGaokao()) {
            countDownLabelView.setText(R.string.count_down_app);
        } else {
            countDownLabelView.setText(R.string.count_down_exam);
        }
    }

    public void renderUserReport(SimpleUserReport userReport, int secondsLeft, int checkInDays) {
        // The forecast is filled regardless of the countdown: a score of 87.6 renders as 88, and
        // with no forecast it shows MagicIntView.NUMBER_UNKNOWN.
        forcastView
                .renderWithoutMagic(userReport.hasForcastScore() ? (int) Math.round(userReport
                        .getForecastScore()) : MagicIntView.NUMBER_UNKNOWN);


        // Any negative secondsLeft selects the layout without a countdown; zero still shows the
        // countdown.
        if (secondsLeft < 0) {
            containerWithCountDown.setVisibility(GONE);
            containerNoCountDown.setVisibility(VISIBLE);
            // Only the visible container's counters are updated, so the hidden one keeps whatever
            // it last showed.
            answerCountNoCountDownView.renderWithoutMagic(userReport.getAnswerCount());
            checkinCountNoCountDownView.renderWithoutMagic(checkInDays);
        } else {

            containerWithCountDown.setVisibility(VISIBLE);
            containerNoCountDown.setVisibility(GONE);
            answerCountView.renderWithoutMagic(userReport.getAnswerCount());
            checkinCountView.renderWithoutMagic(checkInDays);
            countDownView
                    .renderWithoutMagic(secondsLeft);
        }

    }
}
