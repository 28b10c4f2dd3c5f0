/*
 * Shows a knowledge-point name, optionally preceded by the OPTIONAL_TEXT marker. In a TextView the
 * marker is a colored span; getKeypointName returns the same marker as plain text. The class also
 * classifies keypoint type codes and adapts a string resource to the configuration.
 */
package com.vallenix.android.uni.util;

import android.content.Context;
import android.widget.TextView;

import com.vallenix.android.common.theme.ThemeUtils;
import com.vallenix.android.common.util.SpanUtils;
import com.vallenix.android.uni.AppConfig;
import com.vallenix.android.uni.R;
import com.vallenix.android.uni.UniApplication;
import com.vallenix.android.uni.data.Keypoint;

/**
 * 知识点工具类
 *
 */
public class KeypointUtils {

    /**
     * Loaded once from the application's resources when the class is first used, so UniApplication
     * must exist by then and the value does not follow later resource changes.
     */
    public static final String OPTIONAL_TEXT = UniApplication.getInstance().getString(R.string.optional);

    public static void setKeypointName(Context context, TextView nameView, String name, boolean optional) {
        // Clearing first makes the marker and name replace any earlier text instead of adding to
        // it.
        nameView.setText("");
        appendKeypointName(context, nameView, name, optional);
    }

    public static void appendKeypointName(Context context, TextView nameView, String name, boolean optional) {

        if (optional) {
            int color = ThemeUtils.processColor(context, R.color.text_optional_keypoint);
            nameView.append(SpanUtils.buildForegroundSpanWithColor(context, OPTIONAL_TEXT, color));
        }
        // The name is appended without a span, so only the marker takes the optional color.
        nameView.append(name);
    }

    public static String getKeypointName(Keypoint keypoint) {
        String name = keypoint.getName();
        if (keypoint.isOptional()) {
            name = OPTIONAL_TEXT + name;
        }
        return name;
    }

    public static boolean canPracticeAgain(int keypointType) {
        return keypointType == 3 || keypointType == 4;
    }

    public static String filterKeypointName(Context context, int resId) {
        String str = context.getResources().getString(resId);
        if (AppConfig.getInstance().isGaokao()) {
            // replaceAll treats the first argument as a regex, but these characters are not
            // special, so every occurrence is swapped literally and only under isGaokao.
            str = str.replaceAll("章节", "考点");
        }

        return str;
    }
}
