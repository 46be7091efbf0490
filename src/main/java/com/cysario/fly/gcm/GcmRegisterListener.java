package com.cysario.fly.gcm;

/**
 * Hears how a push registration through GcmSubscriptionManager went.
 */
public interface GcmRegisterListener {
    /** The device is registered: its channel subscription may be sent now. */
    void registerSubscription();

    void onError(int errorCode);

    void onUnsubscribed();

    void stopService();
}
