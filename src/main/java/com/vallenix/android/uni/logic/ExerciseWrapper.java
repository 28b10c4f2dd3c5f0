/*
 * Filters an exercise's answer sheet down to valid questions and maps each position in the
 * filtered list back to its sheet index, which is where user answers are stored.
 */
package com.vallenix.android.uni.logic;

import com.vallenix.android.common.util.ArrayUtils;
import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.uni.data.question.Chapter;
import com.vallenix.android.uni.data.question.Exercise;
import com.vallenix.android.uni.data.question.UserAnswer;

import java.util.ArrayList;
import java.util.List;

public class ExerciseWrapper {
	private Exercise exercise;
	private boolean[] optionals;
	private Chapter[] chapters;
	private int[] ids;
	private int[] indexes;

	public ExerciseWrapper(Exercise exercise) {
		this.exercise = exercise;
	}

	/**
	 * Each chapter covers the next getQuestionCount sheet slots. Example: ids [11, 0, 13, 14], two
	 * chapters of 2, second chapter optionals [3]. Id 0 is dropped, giving ids [11, 13, 14],
	 * indexes [0, 2, 3], optionals [false, false, true] and chapter counts 1 and 2. A chapter left
	 * with no questions is dropped. Optionals hold sheet indexes, not question ids.
	 */
	public void init() {
		List<Integer> idList = new ArrayList<Integer>();
		List<Integer> indexList = new ArrayList<Integer>();
		List<Chapter> chapterList = new ArrayList<Chapter>();
		List<Boolean> optionalList = new ArrayList<Boolean>();
		int[] all = exercise.getSheet().getQuestionIds();
		int index = 0;
		for (Chapter chapter : exercise.getSheet().getChapters()) {
			int nextIndex = index + chapter.getQuestionCount();
			int count = 0;
			for (int j = index; j < nextIndex; ++j) {
				if (j < 0 || j >= all.length) {
					continue;
				}
				int id = all[j];
				if (!isQuestionValid(id, j)) {
					continue;
				}
				idList.add(id);
				indexList.add(j);
				++count;
				boolean optional = false;
				if (!ArrayUtils.isEmpty(chapter.getOptionals())) {
					for (int oi : chapter.getOptionals()) {
						if (oi == j) {
							optional = true;
							break;
						}
					}
				}
				optionalList.add(optional);
			}
			if (count > 0) {
				Chapter newChapter = new Chapter(chapter);
				newChapter.setQuestionCount(count);
				chapterList.add(newChapter);
			}
			index = nextIndex;
		}
		ids = CollectionUtils.toIntArray(idList);
		indexes = CollectionUtils.toIntArray(indexList);
		chapters = chapterList.toArray(new Chapter[chapterList.size()]);
		optionals = CollectionUtils.toBooleanArray(optionalList);
	}

	/**
	 * Subclasses can override this to drop more questions; by default only positive ids are kept.
	 */
	protected boolean isQuestionValid(int questionId, int index) {
		return questionId > 0;
	}

	public Exercise getExercise() {
		return exercise;
	}

	/**
	 * Only this getter runs init lazily; the index, chapter and optional getters need init to have
	 * run already.
	 */
	public int[] getQuestionIds() {
		if (ids == null) {
			init();
		}
		return ids;
	}

	public int getOriginalQuestionIndex(int index) {
		return indexes[index];
	}

	public int getOriginalQuestionCount() {
		return exercise.getSheet().getQuestionCount();
	}

	/**
	 * index is a position in the filtered list, while answers are keyed by the original sheet
	 * index.
	 */
	public UserAnswer getUserAnswer(int index) {
		return exercise.getUserAnswers().get(getOriginalQuestionIndex(index));
	}

	public void setUserAnswer(int index, UserAnswer userAnswer) {
		exercise.getUserAnswers()
				.put(getOriginalQuestionIndex(index), userAnswer);
	}

	public Chapter[] getChapters() {
		return chapters;
	}

	public Chapter getChapter(int index) {
		return chapters[index];
	}

	public boolean isOptional(int index) {
		return optionals[index];
	}

}
