package com.vallenix.android.uni.ui.report;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;

/**
 * The difficulty of the sheet. When the difficulty bar beside it is shown, it slides along the
 * bar to where the difficulty lies in its interval, and back when the bar is hidden. It takes no
 * clicks while sliding.
 */
public class ExerciseReportDifficultyItemView extends FbLinearLayout {
	private static final int ANIMATION_DURATION = 600;

	@ViewId(R.id.text_difficulty_label)
	private TextView labelView;
	@ViewId(R.id.text_difficulty_value)
	private TextView valueView;

	private int barLength;

	public ExerciseReportDifficultyItemView(Context context) {
		super(context);
	}

	public ExerciseReportDifficultyItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExerciseReportDifficultyItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
		super.init(context, inflater, attrs);
		setOrientation(VERTICAL);
		inflater.inflate(R.layout.view_exercise_report_difficulty_item, this);
		Injector.inject(this, this);
	}

	public void setDifficultyValue(double difficulty) {
		valueView.setText(String.format("%.1f", difficulty));
	}

	/**
	 * The width in pixels of the bar the view slides along.
	 */
	public void setDiffcultyBarlength(int barLength) {
		this.barLength = barLength;
	}

	public void disableClick() {
		setClickable(false);
	}

	/**
	 * Slides to the difficulty's place in [low, high] on the bar.
	 */
	public void startAnimation(double low, double high, double difficulty) {
		double ratio = high > low ? (difficulty - low) / (high - low) : 0;
		ratio = Math.max(0, Math.min(1, ratio));
		slideTo((float) (barLength * ratio));
	}

	public void reverseAnimation() {
		slideTo(0);
	}

	private void slideTo(float translationX) {
		animate().translationX(translationX).setDuration(ANIMATION_DURATION)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						setClickable(true);
					}
				});
	}

	@Override
	public void applyTheme() {
		getThemePlugin().applyTextColor(labelView, R.color.text_report_forecast)
				.applyTextColor(valueView, R.color.text_report_forecast)
				.applyBackgroundDrawable(this, R.drawable.bg_difficulty_item);
	}
}
