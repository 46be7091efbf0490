package com.criteo.events;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. The app was launched, with the referrer it came from. */
public class AppLaunchEvent extends Event {
    public AppLaunchEvent setGoogleReferrer(String referrer) {
        put("referrer", referrer);
        return this;
    }
}
