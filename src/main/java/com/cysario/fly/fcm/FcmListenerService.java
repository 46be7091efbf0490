package com.cysario.fly.fcm;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NotificationUtils;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The one service that receives the push events: messages here, new tokens through
 * E7InstanceIDService's onNewToken.
 */
public class FcmListenerService extends E7InstanceIDService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Every message is logged, whether or not it leads to a notification.
        LogUtils.logIf(true, "FcmListenerService From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.logIf(true, "FcmListenerService Message data payload: " + remoteMessage.getData());
            // Only a non-empty getData() result reaches showNotificationFromMap, so an empty one shows
            // nothing.
            NotificationUtils.showNotificationFromMap(this, remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // getNotification() is null-checked before getBody() is called; this branch only logs and shows nothing.
            LogUtils.logIf(true, "FcmListenerService Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

    }

}
