package com.vallenix.android.common.api;

/**
 * An API call made for one question.
 */
public interface IQuestionApi {

	int getQuestionId();
}
