/*
 * Started service that sends the stored subscription and enabled flag to the server once per start
 * command and then stops itself. onBind returns null, so it cannot be bound.
 */
package com.cysario.fly.fcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FcmRegisterService extends Service {

    private FcmRegistrar registrar;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registrar = new FcmRegistrar();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        String subscription = FcmPreferences.getSubscription();
        boolean isOpen = FcmPreferences.isFcmEnabled();
        registrar.updateToken(subscription,isOpen);
        // The request is already subscribed on an io thread by this point, so stopping the service
        // does not dispose it.
        this.stopSelf();
        return super.onStartCommand(intent, flags, startId);
    }
}
