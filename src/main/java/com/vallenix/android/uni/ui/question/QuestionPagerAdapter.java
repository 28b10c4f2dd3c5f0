/*
 * Builds page tables for an exercise once, in the constructor, from the delegate's
 * ExerciseWrapper, and then serves a fragment for each position: a ChapterFragment, a
 * UniQuestionFragment carrying its array index, or the answer card. Three per-page arrays give
 * each page's type, question index and chapter index, and arrayPageIndexes maps the other way.
 * Because the tables are never rebuilt, a change in chapters or questions needs a new adapter.
 */
package com.vallenix.android.uni.ui.question;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vallenix.android.common.annotation.ViewId;
import com.vallenix.android.common.fragment.FbFragment;
import com.vallenix.android.common.misc.FbFragmentPagerAdapter;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.data.question.Chapter;
import com.vallenix.android.uni.fragment.BaseAnswerCardFragment;
import com.vallenix.android.uni.fragment.QuestionAnswerCardFragment;
import com.vallenix.android.uni.fragment.UniQuestionFragment;
import com.vallenix.android.uni.logic.ExerciseWrapper;

/**
 * The pages of an exercise: when it has several chapters, each chapter starts with a page
 * naming it; then come its questions; the answer card is the last page. Array indexes are the
 * positions in the wrapper's question list.
 */
public class QuestionPagerAdapter extends FbFragmentPagerAdapter {
	/**
	 * Page types stored in pageTypes.
	 */
	private static final int TYPE_CHAPTER = 0;
	private static final int TYPE_QUESTION = 1;
	private static final int TYPE_ANSWERCARD = 2;

	private int exerciseId;
	private QuestionPagerAdapterDelegate delegate;

	private int[] pageTypes;
	/**
	 * Per page: the array index of its question. A chapter page gives its chapter's first
	 * question, the answer card the last question.
	 */
	private int[] pageArrayIndexes;
	/**
	 * Per page: the chapter a chapter page names.
	 */
	private int[] pageChapterIndexes;
	/**
	 * Per question array index: its page. This is the inverse of pageArrayIndexes on question
	 * pages only.
	 */
	private int[] arrayPageIndexes;

	public QuestionPagerAdapter(FragmentManager fm, int exerciseId, QuestionPagerAdapterDelegate delegate) {
		super(fm);
		this.exerciseId = exerciseId;
		this.delegate = delegate;
		// The delegate must already return the exercise wrapper, because the tables are built
		// here.
		initPages();
	}

	private void initPages() {
		ExerciseWrapper wrapper = delegate.getExerciseWrapper();
		Chapter[] chapters = wrapper.getChapters();
		int questionCount = wrapper.getQuestionIds().length;
		// A single chapter gets no chapter page, so its questions start at page 0.
		boolean chapterPages = chapters.length > 1;
		// Two chapters of 3 and 2 questions give 5 + 1 + 2 = 8 pages: chapter 0, questions 0–2,
		// chapter 1, questions 3–4, then the card at page 7. The chapters' question counts must
		// add up to questionCount, since the loop fills exactly that many question pages.
		int pageCount = questionCount + 1 + (chapterPages ? chapters.length : 0);
		pageTypes = new int[pageCount];
		pageArrayIndexes = new int[pageCount];
		pageChapterIndexes = new int[pageCount];
		arrayPageIndexes = new int[questionCount];

		int page = 0;
		int arrayIndex = 0;
		for (int c = 0; c < chapters.length; c++) {
			if (chapterPages) {
				pageTypes[page] = TYPE_CHAPTER;
				// In the example, the page for chapter 1 (page 4) stores array index 3, its first
				// question.
				pageArrayIndexes[page] = arrayIndex;
				pageChapterIndexes[page] = c;
				page++;
			}
			for (int i = 0; i < chapters[c].getQuestionCount(); i++) {
				pageTypes[page] = TYPE_QUESTION;
				pageArrayIndexes[page] = arrayIndex;
				arrayPageIndexes[arrayIndex] = page;
				page++;
				arrayIndex++;
			}
		}
		pageTypes[page] = TYPE_ANSWERCARD;
		// Points at the last question; with no questions at all this is -1.
		pageArrayIndexes[page] = questionCount - 1;
	}

	@Override
	public Fragment getItem(int position) {
		if (isChapterType(position)) {
			// Chapter pages look up their chapter by index; page 4 in the example gives chapter 1.
			Chapter chapter = delegate.getExerciseWrapper().getChapter(pageChapterIndexes[position]);
			return ChapterFragment.newInstance(chapter.getName(), chapter.getQuestionCount());
		} else if (isQuestionType(position)) {
			UniQuestionFragment fragment = new UniQuestionFragment();
			Bundle args = new Bundle();
			// The question fragment gets its array index and exercise id through its arguments.
			args.putInt("arrayIndex", pageArrayIndexes[position]);
			args.putInt("exerciseId", exerciseId);
			fragment.setArguments(args);
			// Each new fragment has the delegate attached as it is made.
			delegate.getQuestionFragmentDelegate().delegate(fragment);
			return fragment;
		}
		QuestionAnswerCardFragment fragment = new QuestionAnswerCardFragment();
		delegate.getAnswerCardFragmentDelegate().delegate(fragment);
		return fragment;
	}

	@Override
	public int getCount() {
		return pageTypes.length;
	}

	public boolean isChapterType(int pageIndex) {
		return pageTypes[pageIndex] == TYPE_CHAPTER;
	}

	public boolean isQuestionType(int pageIndex) {
		return pageTypes[pageIndex] == TYPE_QUESTION;
	}

	public boolean isAnswercardType(int pageIndex) {
		return pageTypes[pageIndex] == TYPE_ANSWERCARD;
	}

	public int pageToArrayIndex(int pageIndex) {
		// The answer card page gives the last question's index.
		return pageArrayIndexes[pageIndex];
	}

	public int arrayToPageIndex(int arrayIndex) {
		// In the example, array index 3 gives page 5; only question array indexes are valid.
		return arrayPageIndexes[arrayIndex];
	}

	public static abstract class QuestionPagerAdapterDelegate {

		public abstract ExerciseWrapper getExerciseWrapper();

		public abstract UniQuestionFragment.QuestionFragmentDelegate getQuestionFragmentDelegate();

		public abstract BaseAnswerCardFragment.AnswerCardFragmentDelegate getAnswerCardFragmentDelegate();
	}

	/**
	 * The page before a chapter's questions: its name and how many questions it has.
	 */
	public static class ChapterFragment extends FbFragment {
		private static final String ARG_NAME = "chapter_name";
		private static final String ARG_QUESTION_COUNT = "question_count";

		@ViewId(R.id.text_chapter_name)
		private TextView nameView;
		@ViewId(R.id.text_chapter_desc)
		private TextView descView;

		public static ChapterFragment newInstance(String name, int questionCount) {
			ChapterFragment fragment = new ChapterFragment();
			Bundle args = new Bundle();
			// Name and count travel in the arguments, so a fragment that the system recreates
			// still has them.
			args.putString(ARG_NAME, name);
			args.putInt(ARG_QUESTION_COUNT, questionCount);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		protected View innerCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_chapter, container, false);
		}

		@Override
		protected void afterViewsInflate() {
			super.afterViewsInflate();
			nameView.setText(getArguments().getString(ARG_NAME));
			// A count of 3 shows "本部分共3题".
			descView.setText("本部分共" + getArguments().getInt(ARG_QUESTION_COUNT) + "题");
		}

		@Override
		public void applyTheme() {
			super.applyTheme();
			// Sets the name and description text colours from the current theme, after the base
			// class theming.
			getThemePlugin().applyTextColor(nameView, R.color.text_question)
					.applyTextColor(descView, R.color.text_question_source);
		}
	}
}
