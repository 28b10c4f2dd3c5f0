/*
 * Declares a table holding one JSON value per course and exercise. UniDbProxy creates it, and the
 * class adds no methods beyond those of BaseDbTable.
 */
package com.vallenix.android.uni.storage.sensitive;

import com.vallenix.android.common.storage.BaseDbTable;
import com.vallenix.android.uni.storage.UniDbProxy;

/**
 * The extension keypoints listed for an exercise, per course.
 */
public class ExerciseKeypointExtensionListTable extends BaseDbTable {

	public static final String TABLE_NAME = "exercise_keypoint_extension_list";

	public static final String CREATE_STATEMENT = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
			+ " (course_id INTEGER, exercise_id INTEGER, json TEXT, PRIMARY KEY (course_id, exercise_id))";

	public ExerciseKeypointExtensionListTable() {
		super(UniDbProxy.getInstance());
	}
}
