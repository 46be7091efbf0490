package com.criteo.events;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. The app was opened on a link. */
public class DeeplinkEvent extends Event {
    public DeeplinkEvent(String link) {
        put("link", link);
    }
}
