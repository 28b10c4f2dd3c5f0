package com.vallenix.android.uni.fragment;

import com.vallenix.android.uni.constant.ApeUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Formulas in the UBB text of questions and solutions are drawn from images the server renders
 * from their latex.
 */
public class UniFormulaHelper {

	/**
	 * The image of the latex at the given font size in pixels.
	 */
	public static String getFormulaUrl(String latex, int textSize) {
		try {
			return ApeUrl.getPrefix() + "/formulas?latex=" + URLEncoder.encode(latex, "UTF-8")
					+ "&fontSize=" + textSize;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
