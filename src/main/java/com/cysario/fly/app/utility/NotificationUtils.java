/*
 * Posts a notification whose text is the bundle's message; tapping it opens WelcomeActivity with
 * the whole bundle as extras. showNotificationFromMap copies a string map into a bundle and takes
 * the same path. On Android O and later, the notification channel is created before posting.
 */
package com.cysario.fly.app.utility;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.cysario.fly.welcome.WelcomeActivity;
import com.teldebex.e7plife.R;

import java.util.Map;

public class NotificationUtils {
    public static void showNotification(Context context, Bundle bundle) {
        // Without a message key nothing is posted; the error is logged and recorded instead.
        if (!bundle.containsKey("message")) {
            LogUtils.logAndRecordError("Can't send empty notification!!!");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, WelcomeActivity.class);
        intent.putExtras(bundle);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_notification_logo);
        // The current time, cast to int, serves as both the PendingIntent request code and the
        // notification id. Notifications posted at different milliseconds therefore get separate
        // entries and separate intents instead of replacing one another.
        int requestCode = (int) System.currentTimeMillis();
        // FLAG_CANCEL_CURRENT cancels any matching earlier PendingIntent before making a new one.
        // FLAG_IMMUTABLE prevents the receiver from filling in the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        String CHANNEL_ID = "17life_notification_channel";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(R.drawable.ic_fcm_logo);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(bundle.getString("message"));
        builder.setAutoCancel(true);
        // Priority applies on versions without channels; from O onward, the channel's
        // IMPORTANCE_DEFAULT governs instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(bundle.getString("message"));
        builder.setStyle(bigTextStyle);

        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel that already exists leaves its user settings as they are, so
            // repeating this for each notification does not reset them.
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notificationManager.notify(requestCode, builder.build());
    }

    public static void showNotificationFromMap(Context context, Map<String, String> messageData) {
        Bundle bundle = new Bundle();

        for (String key : messageData.keySet()) {
            // Each map entry becomes a string extra. The map needs a message key, or
            // showNotification posts nothing.
            bundle.putString(key, messageData.get(key));
        }

        showNotification(context, bundle);
    }
}
