/*
 * Plugs the uni tables into the DbProxy base. The schema version comes from DbHelper.VERSION, both
 * connections are fetched from the DbHelper singleton on each call, and two parallel arrays give
 * the base every table name and its create statement. Table classes pass this single instance to
 * BaseDbTable, so they all share the connections it returns.
 */
package com.vallenix.android.uni.storage;

import android.database.sqlite.SQLiteDatabase;

import com.vallenix.android.common.storage.DbProxy;
import com.vallenix.android.uni.storage.sensitive.CollectTable;
import com.vallenix.android.uni.storage.sensitive.CourseTable;
import com.vallenix.android.uni.storage.sensitive.ExerciseKeypointExtensionListTable;
import com.vallenix.android.uni.storage.sensitive.ExtensionKeypointTable;
import com.vallenix.android.uni.storage.sensitive.KeypointDetailTable;
import com.vallenix.android.uni.storage.sensitive.KeypointExtensionListTable;
import com.vallenix.android.uni.storage.sensitive.KeypointQuestionIdListTable;
import com.vallenix.android.uni.storage.sensitive.LawTable;
import com.vallenix.android.uni.storage.sensitive.NoteTable;
import com.vallenix.android.uni.storage.sensitive.PaperTable;
import com.vallenix.android.uni.storage.sensitive.QuizCourseTable;
import com.vallenix.android.uni.storage.sensitive.SolutionTable;
import com.vallenix.truman.datasource.DbHelper;

/**
 * The uni tables in the shared file yuantiku_db. The file is opened and versioned by the truman
 * DbHelper, which hands its onCreate and onUpgrade on to this proxy; the tables here use the
 * DbHelper's connection, so the ORM tables and these are created by the same open.
 */
public class UniDbProxy extends DbProxy {

	/**
	 * volatile so a thread that skips the lock never sees a reference to a half-built proxy.
	 */
	private static volatile UniDbProxy instance;

	/**
	 * Private, so getInstance is the only way to get one; passing DbHelper.VERSION gives this
	 * proxy the same version number as the file.
	 */
	private UniDbProxy() {
		super(DbHelper.VERSION);
	}

	/**
	 * Double-checked locking: the lock is taken only while the instance is still null, and the
	 * second check stops two racing threads from each building one.
	 */
	public static UniDbProxy getInstance() {
		if (instance == null) {
			synchronized (UniDbProxy.class) {
				if (instance == null) {
					instance = new UniDbProxy();
				}
			}
		}
		return instance;
	}

	@Override
	public SQLiteDatabase getReadableDatabase() {
		// No connection is cached here; each call asks the DbHelper singleton, so the tables use
		// whatever it holds open.
		return DbHelper.getInstance().getReadableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		return DbHelper.getInstance().getWritableDatabase();
	}

	@Override
	protected String[] getAllTableName() {
		// Lists the same 22 tables, in the same order, as getAllCreateTableStatement, so a new
		// table must be added to both arrays.
		return new String[] {
				SolutionTable.TABLE_NAME,
				NoteTable.TABLE_NAME,
				HighlightAreasTable.TABLE_NAME,
				BrowseProgressTable.TABLE_NAME,
				QuizCourseTable.TABLE_NAME,
				CourseTable.TABLE_NAME,
				ExerciseTable.TABLE_NAME,
				ExerciseQuestionTypeTable.TABLE_NAME,
				ExerciseLocalDataTable.TABLE_NAME,
				ExerciseReportTable.TABLE_NAME,
				KeypointDetailTable.TABLE_NAME,
				KeypointQuestionIdListTable.TABLE_NAME,
				PaperTable.TABLE_NAME,
				CollectTable.TABLE_NAME,
				ExerciseKeypointExtensionListTable.TABLE_NAME,
				KeypointExtensionListTable.TABLE_NAME,
				ExtensionKeypointTable.TABLE_NAME,
				UserAnswerTable.TABLE_NAME,
				CacheVersionTable.TABLE_NAME,
				LawTable.TABLE_NAME,
				DataTable.COMMON_DATA_TABLE,
				DataTable.USER_DATA_TABLE
		};
	}

	@Override
	protected String[] getAllCreateTableStatement() {
		// Both data tables use one create statement, built with each table's own name.
		return new String[] {
				SolutionTable.CREATE_STATEMENT,
				NoteTable.CREATE_STATEMENT,
				HighlightAreasTable.CREATE_STATEMENT,
				BrowseProgressTable.CREATE_STATEMENT,
				QuizCourseTable.CREATE_STATEMENT,
				CourseTable.CREATE_STATEMENT,
				ExerciseTable.CREATE_STATEMENT,
				ExerciseQuestionTypeTable.CREATE_STATEMENT,
				ExerciseLocalDataTable.CREATE_STATEMENT,
				ExerciseReportTable.CREATE_STATEMENT,
				KeypointDetailTable.CREATE_STATEMENT,
				KeypointQuestionIdListTable.CREATE_STATEMENT,
				PaperTable.CREATE_STATEMENT,
				CollectTable.CREATE_STATEMENT,
				ExerciseKeypointExtensionListTable.CREATE_STATEMENT,
				KeypointExtensionListTable.CREATE_STATEMENT,
				ExtensionKeypointTable.CREATE_STATEMENT,
				UserAnswerTable.CREATE_STATEMENT,
				CacheVersionTable.CREATE_STATEMENT,
				LawTable.CREATE_STATEMENT,
				DataTable.createStatement(DataTable.COMMON_DATA_TABLE),
				DataTable.createStatement(DataTable.USER_DATA_TABLE)
		};
	}
}
