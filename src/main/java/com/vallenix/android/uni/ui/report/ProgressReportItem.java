/*
 * Renders one practice round as a row made of its name, a progress bar of answered out of total,
 * and a count line, all coloured through the theme plugin.
 */
package com.vallenix.android.uni.ui.report;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallenix.android.common.annotation.Injector;
import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.ui.container.FbLinearLayout;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.sikao.ProgressReport;

/**
 * One round of practice: its name, and a bar of the questions answered out of the total, with
 * the correct ones.
 */
public class ProgressReportItem extends FbLinearLayout {

	@ViewId(R.id.text_progress_name)
	private TextView nameView;
	@ViewId(R.id.progress_answer)
	private ProgressBar progressBar;
	@ViewId(R.id.text_progress_count)
	private TextView countView;

	/**
	 * Built only in code from an activity; there is no attribute constructor for use in layout
	 * XML.
	 */
	public ProgressReportItem(FragmentActivity activity) {
		super(activity);
	}

	@Override
	protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
		super.init(context, inflater, attrs);
		setOrientation(VERTICAL);
		inflater.inflate(R.layout.view_progress_report_item, this);
		// Injection runs after the inflate so the @ViewId fields find their inflated children.
		Injector.inject(this, this);
	}

	public void render(int total, ProgressReport progress) {
		nameView.setText(progress.getName());
		// The bar's maximum is the total passed in, not a field of the report. With total 50, 20
		// answered and 15 correct, the bar sits at 20 of 50 and the text reads 已做20/50题，答对15题.
		progressBar.setMax(total);
		progressBar.setProgress(progress.getAnswerCount());
		countView.setText(String.format("已做%d/%d题，答对%d题", progress.getAnswerCount(), total,
				progress.getCorrectCount()));
	}

	@Override
	public void applyTheme() {
		getThemePlugin().applyTextColor(nameView, R.color.text_report_section_title)
				.applyTextColor(countView, R.color.text_exercise_report_stat_label);
	}
}
