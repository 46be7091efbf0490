package com.cysario.fly.home;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

    /** The text view under v that reads the text, or null. */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    /** The screen the activity started last, or null. */
    public static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }
}
