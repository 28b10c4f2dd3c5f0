package com.vallenix.android.common.util;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;

public class UrlUtils {

	private static final String UTF_8 = "UTF-8";

	private UrlUtils() {
	}

	/**
	 * Encodes text for a URL query (UTF-8, spaces as '+').
	 */
	public static String encodeUrl(String s) {
		try {
			return URLEncoder.encode(s, UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The part after the first '?', or "" when there is none; works for any scheme.
	 */
	public static String getQuery(String url) {
		int i = url.indexOf('?');
		return i < 0 ? "" : url.substring(i + 1);
	}

	/**
	 * Splits a query into decoded name/value pairs, in order; a null query gives none.
	 */
	public static List<NameValuePair> queryToPairs(String query) {
		return URLEncodedUtils.parse(query, Charset.forName(UTF_8));
	}
}
