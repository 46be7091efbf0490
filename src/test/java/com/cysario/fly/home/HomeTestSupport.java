package com.cysario.fly.home;

import android.app.Activity;
import android.content.Intent;

import com.cysario.fly.deal.DealTestSupport;

import org.robolectric.Shadows;

import stubserver.DealApi;
import stubserver.HomeApi;
import stubserver.MemberApi;
import stubserver.StubServer;

/** Shared steps of the home part's tests (home, search, history, favourites, messages, events, customer service). */
public final class HomeTestSupport {
    private HomeTestSupport() {
    }

    /** Starts the stub server (once) and gives the data of the parts these screens use back. */
    public static void startServer() throws Exception {
        StubServer.start();
        MemberApi.reset();
        DealApi.reset();
        HomeApi.reset();
        // every device has an ANDROID_ID (the app's device id falls back to it); Robolectric's has none
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /** Runs the main looper while the app's requests come back (twice: answers that ask again). */
    public static void settle() throws InterruptedException {
        DealTestSupport.settle();
        DealTestSupport.settle();
    }

    /** The screen the activity started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
