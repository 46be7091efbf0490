package com.cysario.fly.member;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.MemberApi;
import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Waiting for the app's network replies (they arrive on the main looper) in the login tests. */
public final class MemberTests {
    private MemberTests() {
    }

    /** Starts the stub server (once) and gives it its first data back. */
    public static void fresh() throws Exception {
        StubServer.start();
        MemberApi.reset();
    }

    /** Runs the main looper until the condition holds (or 5 s pass); then once more for what follows. */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            step();
            Thread.sleep(20);
        }
        step();
    }

    /** Moves the clock 50 ms on and runs the main looper's due tasks. */
    private static void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The message of the dialog shown last, or null (a wait dialog counts as none). */
    public static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || d instanceof ProgressDialog ? null : d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }
}
