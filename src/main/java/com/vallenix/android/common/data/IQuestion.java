package com.vallenix.android.common.data;

/**
 * A question shown by a question page.
 */
public interface IQuestion {
}
