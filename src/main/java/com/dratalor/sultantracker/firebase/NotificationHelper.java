/*
 * Posts a high-priority alert that opens LauncherActivity and passes the alert type as the
 * alert_type extra. On Android O and later, the code first looks up a channel whose id is derived
 * from the package name and creates it if none exists, then builds the notification on that
 * channel. Older versions build it without a channel. The NotificationManager is fetched on the
 * first call and cached in the instance. Every call posts under the same id, so a new alert
 * replaces the one already shown instead of adding another.
 */
package com.dratalor.sultantracker.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dratalor.sultantracker.R;
import com.dratalor.sultantracker.ui.launcher.LauncherActivity;

public class NotificationHelper {

    /**
     * Filled from the context of the first showNotification call and reused by later calls on this
     * instance.
     */
    private NotificationManager notificationManager;

    public void showNotification(Context context, String title, String msg, String type) {
        Log.d("TYPE", type);

        // These strings depend only on the package name, so every call computes the same channel
        // id and finds the channel created by an earlier call.
        String name = context.getPackageName() + ".channel";
        String id = context.getPackageName() + ".Sultan";
        String description = context.getPackageName() + ".Alert";

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        NotificationCompat.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(id);

            // The system keeps a channel's importance and vibration settings once it exists, so
            // changes to this block only take effect when no channel with this id exists yet.
            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(description);
                notificationChannel.enableVibration(true);
                notificationChannel.setLightColor(Color.GREEN);
                // Waits 100 ms, then alternates vibrate and pause: 2800 ms in total. It matches
                // the array passed to setVibrate below.
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationBuilder = new NotificationCompat.Builder(context, id);

            Intent intent = new Intent(context, LauncherActivity.class);
            intent.putExtra("alert_type", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every call share one PendingIntent
            // whose extras are overwritten with the latest type.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notificationBuilder.setContentTitle(title);
            notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);
            notificationBuilder.setContentText(msg);
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setTicker(msg);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
            notificationBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        } else {
            // This Builder has no channel argument and is used only below O, where channels do not
            // exist.
            notificationBuilder = new NotificationCompat.Builder(context);

            Intent intent = new Intent(context, LauncherActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("alert_type", type);
            intent.putExtras(bundle);
            // As in the O branch, the newest alert_type replaces the old one in the shared
            // PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Unlike the O branch, msg goes to setContentTitle and the app name goes to setContentText.
            notificationBuilder.setContentTitle(msg);
            notificationBuilder.setSmallIcon(android.R.drawable.ic_popup_reminder);
            notificationBuilder.setContentText(context.getString(R.string.app_name));
            notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setTicker(msg);
            notificationBuilder.setVibrate(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
        }

        Notification notification = notificationBuilder.build();
        // Because the id is fixed, posting again updates the same notification. With auto-cancel
        // set, it is removed when tapped.
        notificationManager.notify(50000, notification);
    }
}
