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
