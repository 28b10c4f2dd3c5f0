package com.vallenix.android.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.vallenix.android.common.FbAppConfig;

import java.io.File;

/**
 * Launchers shared by every app; the app's ActivityUtils extends this class with its own screens.
 */
public class FbActivityUtils {

    /**
     * Opens the url in a browser. Also works from a non-activity context such as the application.
     */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the local file in an app that views this mime type. Throws ActivityNotFoundException
     * when there is none.
     */
    public static void openFile(Context context, String path, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
        context.startActivity(intent);
    }

    public static void openPdf(Context context, String path) {
        openFile(context, path, "application/pdf");
    }

    public static void startActivity(Context context, Class<?> clazz) {
        context.startActivity(new Intent(context, clazz));
    }

    /**
     * Opens the dialer with the number filled in; the user places the call.
     */
    public static void toDial(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        context.startActivity(intent);
    }

    /**
     * Shows the image in the app's image activity, which reads it from the "url" extra.
     */
    public static void toImage(Activity activity, String imageUrl) {
        Intent intent = new Intent(activity, FbAppConfig.getInstance().getImageActivityClass());
        intent.putExtra("url", imageUrl);
        activity.startActivity(intent);
    }
}
