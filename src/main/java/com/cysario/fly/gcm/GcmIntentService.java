/*
 * Handles incoming push-message intents on a worker thread and turns ordinary GCM messages into
 * system notifications. onHandleIntent asks GoogleCloudMessaging for the message type. Only
 * regular messages with non-empty extras go on to showNotification; send errors and deletions are
 * ignored. The intent is then handed back to GcmBroadcastReceiver as complete. Any exception is
 * logged and swallowed.
 */
package com.cysario.fly.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;

import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.welcome.WelcomeActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.teldebex.e7plife.R;

public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        // The string names the IntentService worker thread.
        super("GcmIntentService");
    }
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);

            if (!extras.isEmpty()) {
                String sendError = GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR;
                String deleted = GoogleCloudMessaging.MESSAGE_TYPE_DELETED;
                String messageMode = GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE;

                // 只有一般訊息才顯示通知
                if (sendError.equals(messageType)) {
                } else if (deleted.equals(messageType)) {
                } else if (messageMode.equals(messageType)) {
                    showNotification(extras);
                }
            }

            // Reached for every message type, including those ignored above, so each delivered
            // intent is marked complete.
            GcmBroadcastReceiver.completeWakefulIntent(intent);
        } catch (Exception ex) {

            AppLog.logException(ex);
        }
    }

    private void showNotification(Bundle extras) {
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        // All push extras are copied onto the intent, so WelcomeActivity receives the whole
        // payload when the notification is tapped.
        Intent intent = new Intent(this, WelcomeActivity.class);
        intent.putExtras(extras);

        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.ic_17life_logo);
        // The current time cast to int serves as the request code, giving each notification its
        // own PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one that has the same code.
        PendingIntent contentIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Only the "message" extra becomes the body text; the title is always the app name, and a
        // tap dismisses the notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setLargeIcon(bm)
                        .setSmallIcon(R.drawable.ic_gcm_logo)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(extras.getString("message"))
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

        // A fresh time-based id makes each message post a new notification instead of replacing
        // the previous one.
        mNotificationManager.notify((int) System.currentTimeMillis(), mBuilder.build());
    }
}
