package com.criteo.events;

/** Plain stand-in for the Criteo Events SDK (ad retargeting analytics; not served on Maven Central): nothing is sent. The home screen was viewed. */
public class HomeViewEvent extends Event {
}
