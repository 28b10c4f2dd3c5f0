/*
 * Fills a practice set's report after the base render. The header is drawn from the report with
 * answerCardDelegate, and the keypoint list is rebuilt as an indented tree when showKeypoints
 * allows it and the report has keypoints. The single answer card uses the report-wide indices
 * unchanged, unlike the per-chapter cards of the paper report. Share taps in the bar go to
 * onShareClick, and the share request names the quick report type.
 */
package com.vallenix.android.uni.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.api.addon.GetShareInfoApi;
import com.vallenix.android.uni.constant.CourseUrl;
import com.vallenix.android.uni.data.Keypoint;
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.fragment.base.BaseExerciseReportFragment;
import com.vallenix.android.uni.ui.bar.ReportBar;
import com.vallenix.android.uni.ui.question.AnswerItem;
import com.vallenix.android.uni.ui.report.AnswerCardQuick;
import com.vallenix.android.uni.ui.report.QuickReportHeader;

/**
 * Report of a practice set: correct count, difficulty, the answer card and the keypoints it
 * covered, with the solution buttons below and sharing in the bar.
 */
public class ExerciseReportQuickFragment extends BaseExerciseReportFragment {

	@ViewId(R.id.report_bar)
	private ReportBar reportBar;
	@ViewId(R.id.quick_report_header)
	private QuickReportHeader reportHeader;
	@ViewId(R.id.container_keypoints)
	private LinearLayout keypointsContainer;

	@Override
	protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exercise_report_quick, container, false);
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		new ReportBar.ReportBarDelegate() {
			@Override
			protected void onShareClick() {
				ExerciseReportQuickFragment.this.onShareClick();
			}
		}.delegate(reportBar);
	}

	@Override
	protected void render(ExerciseReport report) {
		super.render(report);
		reportHeader.render(report, answerCardDelegate);
		// Emptied on every render, even when no keypoints will be shown, so that an earlier list
		// does not stay on screen.
		keypointsContainer.removeAllViews();
		if (showKeypoints() && report.getKeypoints() != null) {
			addKeypoints(report.getKeypoints(), 0);
		}
	}

	/**
	 * The gaozhong and chuzhong reports show the answer count and time instead.
	 */
	protected boolean showKeypoints() {
		return true;
	}

	/**
	 * Walks the keypoint tree depth first, placing each child right after its parent. The left
	 * padding is taken from the freshly inflated view and multiplied by depth + 1, so with a
	 * layout padding of 10 the levels get 10, 20 and 30. A null child array ends that branch.
	 */
	private void addKeypoints(Keypoint[] keypoints, int depth) {
		for (Keypoint keypoint : keypoints) {
			TextView view = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.view_report_keypoint, keypointsContainer, false);
			view.setText(keypoint.getName());
			view.setPadding(view.getPaddingLeft() * (depth + 1), view.getPaddingTop(), view.getPaddingRight(),
					view.getPaddingBottom());
			getThemePlugin().applyTextColor(view, R.color.text_report_section_title);
			keypointsContainer.addView(view);
			if (keypoint.getChildren() != null) {
				addKeypoints(keypoint.getChildren(), depth + 1);
			}
		}
	}

	/**
	 * Created with the fragment, but it reads delegate only when the header calls it. The count is
	 * the number of question ids in the exercise, and indices pass through without an offset.
	 */
	private AnswerCardQuick.AnswerCardQuickDelegate answerCardDelegate = new AnswerCardQuick.AnswerCardQuickDelegate() {
		@Override
		public int getQuestionCount() {
			return delegate.getExerciseWrapper().getQuestionIds().length;
		}

		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex) {
			return delegate.getAnswerItemData(arrayIndex);
		}

		@Override
		public void onQuestionClick(int arrayIndex) {
			delegate.onQuestionClick(arrayIndex);
		}
	};

	@Override
	protected GetShareInfoApi buildGetShareInfoApi() {
		// Share info is requested as a quick report of this report's exercise, in the current
		// course.
		return GetShareInfoApi.newGetExerciseReportShareInfoApi(getCourseId(), ShareInfo.QUICK_REPORT,
				report.getExerciseId());
	}

	@Override
	protected String getShareImageUrl(ShareInfo data) {
		return CourseUrl.getShareReportImageUrl(getCourseId(), data.getSharedId());
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().applyBackgroundColor(keypointsContainer, R.color.bg_report_answer_card);
	}
}
