package com.vallenix.android.common.data;

/**
 * The message a notification points to; the full message is fetched by its id.
 */
public class NotifyMessage extends BaseData {

	private int id;

	private String title;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
