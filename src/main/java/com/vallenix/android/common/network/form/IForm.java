package com.vallenix.android.common.network.form;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * The parameters an API call sends, in order.
 */
public interface IForm {

	List<NameValuePair> listParams();
}
