/*
 * Fills the forecast header from a SimpleUserReport and hands its animated parts to the caller.
 * render sets the three numbers, and when a forecast exists it also shows and fills the
 * distribution. getMagics returns the animated views so the caller can start them. applyTheme
 * colours the header and passes theming on to the distribution view.
 */
package com.vallenix.android.uni.ui.report;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.common.ui.magic.IMagicView;
import com.vallenix.android.common.ui.magic.MagicIntView;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.protal.SimpleUserReport;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's ability report: forecast score, questions answered and days practised, and the
 * distribution of all users' forecast scores with the user's place in it. The numbers count up and
 * the distribution is revealed when they scroll into sight.
 */
public class UserReportForecastView extends FbLinearLayout {

	@ViewId(R.id.text_forecast_score)
	private MagicIntView scoreView;
	@ViewId(R.id.text_answer_count)
	private MagicIntView answerCountView;
	@ViewId(R.id.text_exercise_day)
	private MagicIntView exerciseDayView;
	@ViewId(R.id.container_dist)
	private View distContainer;
	@ViewId(R.id.report_dist_view)
	private ReportDistView distView;

	public UserReportForecastView(Context context) {
		super(context);
	}

	public UserReportForecastView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UserReportForecastView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
		super.init(context, inflater, attrs);
		setOrientation(VERTICAL);
		inflater.inflate(R.layout.view_user_report_forecast, this);
		// Injection follows the inflate so the @ViewId fields find the inflated children.
		Injector.inject(this, this);
	}

	/**
	 * Without a forecast score the score shows "?" and there is no distribution.
	 */
	public void render(SimpleUserReport report) {
		if (report.hasForcastScore()) {
			// The score is cut to an int, so a forecast of 78.9 shows as 78.
			scoreView.render((int) report.getForecastScore(), false);
			distContainer.setVisibility(VISIBLE);
			distView.render(report, false);
		} else {
			scoreView.renderWithoutMagic(MagicIntView.NUMBER_UNKNOWN);
			// The distribution view is not rendered in this branch; only its container is hidden.
			distContainer.setVisibility(GONE);
		}
		answerCountView.render(report.getAnswerCount(), false);
		exerciseDayView.render(report.getExerciseDay(), false);
	}

	public List<IMagicView> getMagics() {
		// A new list is built on each call, in the order score, answer count, days, distribution;
		// the distribution view is included even when its container is hidden.
		List<IMagicView> magics = new ArrayList<IMagicView>();
		magics.add(scoreView);
		magics.add(answerCountView);
		magics.add(exerciseDayView);
		magics.add(distView);
		return magics;
	}

	@Override
	public void applyTheme() {
		getThemePlugin().applyBackgroundColor(this, R.id.container_forecast, R.color.bg_report_forecast)
				.applyTextColor(scoreView, R.color.text_report_forecast)
				.applyTextColor(answerCountView, R.color.text_report_forecast)
				.applyTextColor(exerciseDayView, R.color.text_report_forecast)
				.applyTextColor(this, R.id.text_forecast_score_label, R.color.text_report_forecast)
				.applyTextColor(this, R.id.text_answer_count_label, R.color.text_report_forecast)
				.applyTextColor(this, R.id.text_exercise_day_label, R.color.text_report_forecast)
				.applyTextColor(this, R.id.text_dist_title, R.color.text_report_section_title);
		// The distribution view colours itself; the plugin calls above cover only the header texts
		// and background.
		distView.applyTheme();
	}
}
