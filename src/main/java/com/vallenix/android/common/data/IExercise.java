package com.vallenix.android.common.data;

import com.vallenix.android.json.IJsonable;

/**
 * An exercise as it is submitted to the server.
 */
public interface IExercise extends IJsonable {
}
