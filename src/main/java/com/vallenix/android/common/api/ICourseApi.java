package com.vallenix.android.common.api;

/**
 * An API call made for one course.
 */
public interface ICourseApi {

	int getCourseId();
}
