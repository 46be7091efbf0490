package com.cysario.fly.fcm;

import com.cysario.fly.app.FlyApp;
import com.google.firebase.messaging.FirebaseMessagingService;

public class E7InstanceIDService extends FirebaseMessagingService {

    /**
     * Calls super.onNewToken first, then hands the same token to FlyApp.refreshFcmToken.
     */
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        FlyApp.getInstance().refreshFcmToken(token);
    }
}
