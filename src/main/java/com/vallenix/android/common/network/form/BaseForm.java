package com.vallenix.android.common.network.form;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * A form that keeps its parameters in the order they were added; numbers and booleans are sent
 * as their decimal or "true"/"false" text.
 */
public class BaseForm implements IForm {

	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void addParam(String name, String value) {
		params.add(new BasicNameValuePair(name, value));
	}

	public void addParam(String name, int value) {
		addParam(name, String.valueOf(value));
	}

	public void addParam(String name, long value) {
		addParam(name, String.valueOf(value));
	}

	public void addParam(String name, boolean value) {
		addParam(name, String.valueOf(value));
	}

	@Override
	public List<NameValuePair> listParams() {
		return params;
	}
}
