/*
 * Fills a paper's report once the base render has run: the paper name, the correct and total
 * counts, the elapsed time, and one answer card per chapter. Each chapter's card gets a
 * ChapterCardDelegate that adds the chapter's offset to the card's own cell index, so item data
 * and taps reach the shared delegate with indices across the whole paper. The bar's share tap goes
 * to onShareClick, and the share request names the paper report type and this report's exercise
 * id. The bar field is protected so the mock exam subclass can set its title and share button.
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
import com.vallenix.android.uni.data.ShareInfo;
import com.vallenix.android.uni.data.question.Chapter;
import com.vallenix.android.uni.data.question.report.ExerciseReport;
import com.vallenix.android.uni.fragment.base.BaseExerciseReportFragment;
import com.vallenix.android.uni.ui.bar.ReportBar;
import com.vallenix.android.uni.ui.question.AnswerItem;
import com.vallenix.android.uni.ui.report.AnswerCardQuick;

/**
 * Report of a paper: its name, correct count and time, and the answer card by chapter, with the
 * solution buttons below and sharing in the bar.
 */
public class ExerciseReportPaperFragment extends BaseExerciseReportFragment {

	@ViewId(R.id.report_bar)
	protected ReportBar reportBar;
	@ViewId(R.id.text_paper_name)
	private TextView nameView;
	@ViewId(R.id.text_correct_count)
	private TextView correctCountView;
	@ViewId(R.id.text_elapsed_time)
	private TextView elapsedTimeView;
	@ViewId(R.id.container_answer_card)
	private LinearLayout answerCardContainer;

	@Override
	protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_exercise_report_paper, container, false);
	}

	@Override
	protected void afterViewsInflate() {
		super.afterViewsInflate();
		// The anonymous bar delegate binds itself to the bar and sends its share tap back to this
		// fragment's own onShareClick.
		new ReportBar.ReportBarDelegate() {
			@Override
			protected void onShareClick() {
				ExerciseReportPaperFragment.this.onShareClick();
			}
		}.delegate(reportBar);
	}

	@Override
	protected void render(ExerciseReport report) {
		super.render(report);
		nameView.setText(delegate.getExercise().getSheet().getName());
		correctCountView.setText(String.format("答对%d道，共%d道", report.getCorrectCount(), report.getQuestionCount()));
		int seconds = report.getElapsedTime();
		// From one hour up, hours are split off: 3725 s gives 3725 / 3600 = 1 hour, 3725 % 3600 /
		// 60 = 2 minutes and 5 seconds. Below an hour, 125 s gives 2 minutes 5 seconds.
		elapsedTimeView.setText(seconds >= 3600
				? String.format("用时%d小时%d分%d秒", seconds / 3600, seconds % 3600 / 60, seconds % 60)
				: String.format("用时%d分%d秒", seconds / 60, seconds % 60));
		renderAnswerCard(report);
	}

	/**
	 * One card per chapter, under the chapter's name; the cells continue the numbering of the
	 * chapters before.
	 */
	private void renderAnswerCard(ExerciseReport report) {
		// Cleared first so that a second render replaces the cards instead of adding to them.
		answerCardContainer.removeAllViews();
		Chapter[] chapters = delegate.getExerciseWrapper().getChapters();
		// Offset counts the questions of all earlier chapters. With chapters of 10 and 8
		// questions, the second card starts at 10, so its fourth cell (index 3) stands for index
		// 13.
		int offset = 0;
		for (Chapter chapter : chapters) {
			TextView titleView = (TextView) LayoutInflater.from(getActivity())
					.inflate(R.layout.view_answer_card_chapter, answerCardContainer, false);
			titleView.setText(chapter.getName());
			getThemePlugin().applyTextColor(titleView, R.color.text_answer_card_chapter);
			answerCardContainer.addView(titleView);

			AnswerCardQuick card = new AnswerCardQuick(getActivity());
			new ChapterCardDelegate(offset, chapter.getQuestionCount()).delegate(card);
			card.render(report);
			answerCardContainer.addView(card);
			offset += chapter.getQuestionCount();
		}
	}

	/**
	 * Lets one AnswerCardQuick show a slice of the paper. The card sees only count cells numbered
	 * from 0, and each lookup or tap is shifted by offset before it reaches the report's delegate.
	 */
	private class ChapterCardDelegate extends AnswerCardQuick.AnswerCardQuickDelegate {
		private int offset;
		private int count;

		ChapterCardDelegate(int offset, int count) {
			this.offset = offset;
			this.count = count;
		}

		@Override
		public int getQuestionCount() {
			return count;
		}

		@Override
		public AnswerItem.AnswerItemData getAnswerItemData(int arrayIndex) {
			return delegate.getAnswerItemData(offset + arrayIndex);
		}

		@Override
		public void onQuestionClick(int arrayIndex) {
			delegate.onQuestionClick(offset + arrayIndex);
		}
	}

	@Override
	protected GetShareInfoApi buildGetShareInfoApi() {
		// Share info is requested as a paper report of this report's exercise, in the current
		// course.
		return GetShareInfoApi.newGetExerciseReportShareInfoApi(getCourseId(), ShareInfo.PAPER_REPORT,
				report.getExerciseId());
	}

	@Override
	protected String getShareImageUrl(ShareInfo data) {
		// The shared image is found by the id that the share info returns.
		return CourseUrl.getShareReportImageUrl(getCourseId(), data.getSharedId());
	}

	@Override
	public void applyTheme() {
		super.applyTheme();
		getThemePlugin().applyBackgroundColor(answerCardContainer,
				R.color.bg_report_answer_card)
				.applyTextColor(nameView, R.color.text_report_section_title)
				.applyTextColor(correctCountView, R.color.text_exercise_report_stat)
				.applyTextColor(elapsedTimeView, R.color.text_exercise_report_stat);
	}
}
