/*
 * Replacement for flutter_local_notifications' Android side (a Flutter plugin, not served here):
 * showNotification posts a real Android notification from NotificationDetails, in its channel
 * (created as described), with the small icon found by name among the app's drawables. Tapping it
 * opens the app's launcher activity with the payload in the extra "payload".
 */
package com.dexterous.flutterlocalnotifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.dexterous.flutterlocalnotifications.models.NotificationDetails;

public class FlutterLocalNotificationsPlugin {
    public static final String PAYLOAD = "payload";

    public static void showNotification(Context context, NotificationDetails details) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(details.channelId, details.channelName,
                    details.importance == null ? NotificationManager.IMPORTANCE_DEFAULT : details.importance);
            channel.setDescription(details.channelDescription);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.putExtra(PAYLOAD, details.payload);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, details.channelId)
                .setSmallIcon(context.getResources().getIdentifier(details.icon, "drawable", context.getPackageName()))
                .setContentTitle(details.title)
                .setContentText(details.body)
                .setAutoCancel(Boolean.TRUE.equals(details.autoCancel))
                .setShowWhen(!Boolean.FALSE.equals(details.showWhen));
        if (details.priority != null) {
            builder.setPriority(details.priority);
        }
        if (details.color != null) {
            builder.setColor(details.color);
        }
        if (intent != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, details.id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        NotificationManagerCompat.from(context).notify(details.id, builder.build());
    }
}
