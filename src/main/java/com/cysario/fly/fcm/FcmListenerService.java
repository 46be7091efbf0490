package com.cysario.fly.fcm;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NotificationUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class FcmListenerService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every message is logged, whether or not it leads to a notification.
        LogUtils.logIf(true, "FcmListenerService From: " + remoteMessage.N0());

        // Check if message contains a data payload.
        if (remoteMessage.M0().size() > 0) {
            LogUtils.logIf(true, "FcmListenerService Message data payload: " + remoteMessage.M0());
            // Only a non-empty M0() result reaches showNotificationFromMap, so an empty one shows
            // nothing.
            NotificationUtils.showNotificationFromMap(this, remoteMessage.M0());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.O0() != null) {
            // O0() is null-checked before a() is called; this branch only logs and shows nothing.
            LogUtils.logIf(true, "FcmListenerService Message Notification Body: " + remoteMessage.O0().a());
        }

    }

}
