/*
 * Reads and writes local data for each question of an exercise, namely excluded answer choices and
 * scratch drawings, through a table keyed by exercise id and question id. Each setter loads the
 * existing record or creates one, changes only its own fields, and writes the whole record back,
 * so the other fields are kept.
 */
package com.vallenix.android.uni.logic;

import android.util.Pair;

import com.vallenix.android.common.util.CollectionUtils;
import com.vallenix.android.uni.data.question.ExerciseLocalData;
import com.vallenix.android.uni.data.question.ScratchPath;
import com.vallenix.android.uni.storage.ExerciseLocalDataTable;

import java.util.HashSet;
import java.util.Set;

public class ExerciseLogic extends BaseLogic {

    private static volatile ExerciseLogic instance;

	private ExerciseLogic() {
	}

	public static ExerciseLogic getInstance() {
        if (instance == null) {
            synchronized (ExerciseLogic.class) {
                if (instance == null) {
                    instance = new ExerciseLogic();
                }
            }
        }
		return instance;
	}

	public Set<Integer> getExcludeAnswers(int exerciseId, int questionId) {
		// Returns an empty set, never null, when there is no record or no excluded answers.
		Set<Integer> results = new HashSet<Integer>();
		ExerciseLocalData data = getExerciseLocalDataTable().getData(
				exerciseId, questionId);
		if (data != null && data.getExcludedAnswer() != null) {
			for (int excluded : data.getExcludedAnswer()) {
				results.add(excluded);
			}
		}
		return results;
	}

	public void setExcludeAnswers(int exerciseId, int questionId, int[] excludes) {
		ExerciseLocalData data = getExerciseLocalDataTable().getData(
				exerciseId, questionId);
		if (data == null) {
			data = new ExerciseLocalData(exerciseId, questionId);
		}
		data.setExcludedAnswer(excludes);
		getExerciseLocalDataTable().setData(exerciseId, questionId, data);
	}

	public Pair<Pair<Integer, Integer>, Pair<ScratchPath[], Integer>> getScratchPaths(
			int exerciseId, int questionId) {
		ExerciseLocalData data = getExerciseLocalDataTable().getData(
				exerciseId, questionId);
		// Packs the record as ((scrollX, scrollY), (paths, nextStroke)); null when the question
		// has no record.
		return data != null ? new Pair<Pair<Integer, Integer>, Pair<ScratchPath[], Integer>>(
				new Pair<Integer, Integer>(data.getScratchScrollX(),
						data.getScratchScrollY()),
				new Pair<ScratchPath[], Integer>(data.getPaths(),
						data.getNextStroke())) : null;
	}

	public boolean setScratchPaths(int exerciseId, int questionId,
			int scrollX, int scrollY, ScratchPath[] paths, int nextStroke) {
		ExerciseLocalData data = getExerciseLocalDataTable().getData(
				exerciseId, questionId);
		if (data == null) {
			data = new ExerciseLocalData(exerciseId, questionId);
		}
		boolean created = false;
		// Skips the write when there are no paths now and none before, so an untouched question
		// gets no record. Clearing earlier paths still writes the empty array. Returns whether it
		// wrote.
		if (paths.length != 0 || !CollectionUtils.isEmpty(data.getPaths())) {
			data.setPaths(paths);
			data.setScratchScrollX(scrollX);
			data.setScratchScrollY(scrollY);
			data.setNextStroke(nextStroke);
			getExerciseLocalDataTable().setData(exerciseId, questionId, data);
			created = true;
		}
		return created;
	}

	public void deleteLocalData(int exerciseId) {
		// Removes the local data stored under this exercise id.
		getExerciseLocalDataTable().deleteData(exerciseId);
	}

	private ExerciseLocalDataTable getExerciseLocalDataTable() {
		return getDbStore().getExerciseLocalDataTable();
	}

}
