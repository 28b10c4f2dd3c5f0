/*
 * Posts a status-bar notification that opens one or more activities when tapped, built with the
 * older Notification constructor and setLatestEventInfo. It auto-cancels on tap and uses the
 * default sound and vibration.
 */
package com.vallenix.android.common.util;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.vallenix.android.common.DeviceConfig;
import com.vallenix.android.common.constant.FbConstHelper;

public class NotificationUtils {
    
    /**
     * intents must not be empty. Posting again with the same notificationId replaces the earlier
     * notification.
     */
    @SuppressLint("NewApi")
    public static void showNotification(Context context, int notificationId, Intent[] intents,
            String title, String text) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notification =
                new Notification(FbConstHelper.getUIConst().notificationIconId(), title,
                        System.currentTimeMillis());
        PendingIntent pendingIntent = null;
        // Platform code 11 or above uses getActivities, which launches the whole intents array as
        // a back stack. Older platforms launch only the last intent. FLAG_UPDATE_CURRENT replaces
        // the extras of an existing matching PendingIntent.
        if (DeviceConfig.getInstance().getPlatformCode() >= 11) {
            // The notification id is the request code, so each notification keeps its own
            // PendingIntent and its own extras.
            pendingIntent =
                    PendingIntent.getActivities(context, notificationId, intents,
                            PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent =
                    PendingIntent.getActivity(context, notificationId, intents[intents.length - 1],
                            PendingIntent.FLAG_UPDATE_CURRENT);
        }

        notification.setLatestEventInfo(context, title, text, pendingIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notificationManager.notify(notificationId, notification);
    }
}
