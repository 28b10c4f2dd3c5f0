package com.vallenix.android.common.ubb;

import android.util.Pair;

import com.vallenix.android.common.util.NumberUtils;
import com.vallenix.android.common.util.StringUtils;
import com.vallenix.android.common.util.UrlUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public class UbbUtils {

    /**
     * Separates width and height, e.g. "120x80".
     */
    public static final String UBB_SIZE_PARAM_DELIMITER = "x";

    /**
     * Parse image width and height from ubb param value.
     *
     * @param s The value of ubb param.
     * @return Pair<Integer, Integer>
     */
    public static Pair<Integer, Integer> parseImageSize(String s) {
        // Blank input, no delimiter or not exactly two parts gives (0, 0). E.g. "120x80" -> (120,
        // 80), "1x2x3" -> (0, 0), and "120x" -> (0, 0) because split drops the trailing empty
        // part.
        if (StringUtils.isBlank(s) || !s.contains(UBB_SIZE_PARAM_DELIMITER)) {
            return new Pair<Integer, Integer>(0, 0);
        }
        String[] imgSizePair = s.split(UBB_SIZE_PARAM_DELIMITER);
        if (imgSizePair.length != 2) {
            return new Pair<Integer, Integer>(0, 0);
        }
        return new Pair<Integer, Integer>(
                NumberUtils.toInt(imgSizePair[0]), NumberUtils.toInt(imgSizePair[1]));
    }

    /**
     * Parse formula width and height from ubb param value.
     * Except that width and height are float values.
     *
     * @param s The value of ubb param.
     * @return Pair<Float, Float>
     */
    public static Pair<Float, Float> parseFormulaSize(String s) {
        // Same rules as parseImageSize, with float parts, e.g. "1.5x2" -> (1.5, 2.0).
        if (StringUtils.isBlank(s) || !s.contains(UBB_SIZE_PARAM_DELIMITER)) {
            return new Pair<Float, Float>(0.0f, 0.0f);
        }
        String[] sizePair = s.split(UBB_SIZE_PARAM_DELIMITER);
        if (sizePair.length != 2) {
            return new Pair<Float, Float>(0.0f, 0.0f);
        }
        return new Pair<Float, Float>(
                NumberUtils.toFloat(sizePair[0]), NumberUtils.toFloat(sizePair[1]));
    }

    public static String genLabelBitmapUrl(String s, int resId, String theme) {
        // Only the label is URL-encoded. resId and theme are inserted as they are.
        return String.format("uni://label?label=%s&resId=%d&theme=%s", UrlUtils.encodeUrl(s),
                             resId, theme);
    }

    public static Pair<String, Integer> parseLabelParam(String s) {
        if (StringUtils.isBlank(s)) {
            return new Pair<String, Integer>("", 0);
        }

        String label = "";
        int resId = 0;
        // grab param string.
        String paramString = UrlUtils.getQuery(s);
        List<NameValuePair> params = UrlUtils.queryToPairs(paramString);
        for (NameValuePair param : params) {
            if (param.getName().equals("label")) {
                label = param.getValue();
            }
            if (param.getName().equals("resId")) {
                resId = NumberUtils.toInt(param.getValue(), 0);
            }
        }
        return new Pair<String, Integer>(label, resId);
    }
}
