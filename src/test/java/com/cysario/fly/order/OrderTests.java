package com.cysario.fly.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.cysario.fly.membershipcard.CardTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.MemberApi;
import stubserver.OrderApi;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the order part's tests: the stub server with fresh data, a logged-in member, opening screens. */
public final class OrderTests {
    public static final String AMY_COUPONS = "a1b2c3d4-0000-4000-8000-000000000001";
    public static final String AMY_DELIVERY = "a1b2c3d4-0000-4000-8000-000000000002";
    public static final String AMY_COFFEE = "a1b2c3d4-0000-4000-8000-000000000003";
    public static final String BEN_COUPONS = "b0b0b0b0-0000-4000-8000-000000000004";

    private OrderTests() {
    }

    /** Starts the stub server with its data as in the files, and logs Amy in as the login screen does. */
    public static void startAsAmy() throws Exception {
        StubServer.start();
        MemberApi.reset();
        OrderApi.reset();
        CardTestSupport.login("amy@example.com", "abc12345");
    }

    /** Opens a screen with its extras, as its caller does, and waits for its requests. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
        intent.setClass(RuntimeEnvironment.getApplication(), type);
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        CardTestSupport.settle();
        return activity;
    }

    public static Intent intent() {
        return new Intent();
    }

    /** The visible texts of the activity. */
    public static java.util.List<String> texts(Activity activity) {
        return CardTestSupport.texts(activity.getWindow().getDecorView());
    }

    /** Taps a view and waits for what follows. */
    public static void tap(View view) throws Exception {
        view.performClick();
        CardTestSupport.settle();
    }

    /** The activity the screen started last (and clears it). */
    public static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
