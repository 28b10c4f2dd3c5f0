/*
 * Shows a mock exam's report in its own layout. newInstance puts the exam entry in the arguments,
 * and each render reads it again to set the bar's title. A null report means the report is not out
 * yet, so the tip replaces the content and sharing is hidden. Otherwise the paper report renders
 * as usual.
 */
package com.vallenix.android.uni.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.mokao.MkdsCurrent;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.fragment.base.BaseExerciseReportFragment;

/**
 * Report of a mock exam: a paper report under the exam's title. Until the exam's report is out,
 * only a tip is shown.
 */
public class MkdsReportFragment extends ExerciseReportPaperFragment {
	private static final String ARG_MKDS_DATA = "mkds.data";

	@ViewId(R.id.text_report_tip)
	private TextView tipView;
	@ViewId(R.id.container_report_content)
	private View contentView;

	/**
	 * The entry goes into the arguments as a Parcelable so that it survives the fragment being
	 * recreated.
	 */
	public static BaseExerciseReportFragment newInstance(MkdsCurrent.JamsEntity mkdsData) {
		MkdsReportFragment fragment = new MkdsReportFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARG_MKDS_DATA, mkdsData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mkds_report, container, false);
	}

	@Override
	protected void render(ExerciseReport report) {
		MkdsCurrent.JamsEntity mkdsData = getArguments().getParcelable(ARG_MKDS_DATA);
		reportBar.setTitle(mkdsData.getTitle());
		// For a null report the paper render is skipped, so none of its views are filled.
		if (report == null) {
			tipView.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			reportBar.showShareButton(false);
		} else {
			tipView.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			reportBar.showShareButton(true);
			super.render(report);
		}
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().applyTextColor(tipView, R.color.text_report_section_title);
	}
}
