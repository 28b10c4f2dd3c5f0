/*
 * Stores questions with their solutions as JSON, one row per quiz, course, exercise and question.
 * A batch is written inside one write transaction and read back one question at a time.
 */
package com.vallenix.android.uni.storage.sensitive;

import android.database.Cursor;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.common.storage.RowMapper;
import com.vallenix.android.json.JsonMapper;
import com.vallenix.android.uni.data.question.solution.QuestionWithSolution;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * Questions with their solutions, per quiz and course. A question whose solution depends on the
 * exercise it was asked in is kept under that exercise; the others under exercise 0.
 */
public class SolutionTable extends BaseDbTable {

	public static final String TABLE_NAME = "solution";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (quiz_id INTEGER, course_id INTEGER, exercise_id INTEGER, question_id INTEGER,"
			+ " json TEXT, PRIMARY KEY (quiz_id, course_id, exercise_id, question_id))";

	public SolutionTable() {
		super(UniDbProxy.getInstance());
	}

	/**
	 * All four ids must match, so a question saved under exercise 0 is not found by asking with a
	 * real exercise id; the caller picks the id.
	 */
	public QuestionWithSolution getSolution(int quizId, int courseId, int exerciseId, int questionId) {
		return queryForObject("SELECT json FROM " + TABLE_NAME
				+ " WHERE quiz_id=? AND course_id=? AND exercise_id=? AND question_id=?",
				new RowMapper<QuestionWithSolution>() {
					@Override
					public QuestionWithSolution mapRow(Cursor cursor) throws Exception {
						return JsonMapper.readValue(cursor.getString(0), QuestionWithSolution.class);
					}
				}, quizId, courseId, exerciseId, questionId);
	}

	public void setSolutions(int quizId, int courseId, int exerciseId, QuestionWithSolution[] solutions) {
		// Stays false unless every row was written, so an exception from any update or JSON write
		// reaches endWriteTransaction(false) from the finally block.
		boolean success = false;
		beginWriteTransaction();
		try {
			// Each solution's own id fills question_id: setSolutions(1, 2, 0, [q5, q9]) writes
			// keys (1, 2, 0, 5) and (1, 2, 0, 9), replacing older rows with those keys. An empty
			// array writes nothing and ends the transaction with success.
			for (QuestionWithSolution solution : solutions) {
				update("INSERT OR REPLACE INTO " + TABLE_NAME
						+ " (quiz_id, course_id, exercise_id, question_id, json) VALUES (?, ?, ?, ?, ?)",
						quizId, courseId, exerciseId, solution.getId(), JsonMapper.writeValue(solution));
			}
			success = true;
		} finally {
			endWriteTransaction(success);
		}
	}
}
