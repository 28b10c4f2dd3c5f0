package com.vallenix.android.common.data;

import com.vallenix.android.json.IJsonable;

/**
 * The report the server returns for a submitted exercise.
 */
public interface IExerciseReport extends IJsonable {
}
