package com.cysario.fly;

/** A page that hands profiling events (name, group) on to its BaseActivity. */
public interface ProfileCallback {
    void profile(String eventName, String eventGroup);
}
