/*
 * Checks the wallet management page for a logged-in member who has a binding. Once the binding
 * state loads, the header shows the bound text and the cancel link is visible. Tapping cancel and
 * confirming the dialog switches the header to the default text and hides the link. setUp starts
 * the stub server, resets its member and payment data and logs in before each test.
 */
package com.cysario.fly.masterpass;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.MemberApi;
import stubserver.PayApi;
import stubserver.StubServer;

import static com.cysario.fly.deal.DealTestSupport.login;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The MasterPass wallet page as the member centre opens it (request 555): a bound member unbinds. */
@RunWith(RobolectricTestRunner.class)
public class MasterPassManagerActivityTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        MemberApi.reset();
        PayApi.reset();
        login("amy@example.com", "abc12345");
    }

    /**
     * Polls for up to 5 seconds of wall time. Each round advances the main looper by 50 ms of
     * simulated time, then sleeps 20 ms of real time so the stub server's answers can be posted.
     * Since each round takes at least 20 ms, there are at most about 250 rounds. On timeout it
     * returns quietly and leaves the following assertion to report the failure.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    @Test
    public void boundMemberCancelsTheServiceAndThePageShowsItUnbound() throws Exception {
        MasterPassManagerActivity activity = Robolectric.buildActivity(MasterPassManagerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MasterPassManagerActivity.class)).setup().get();
        TextView header = activity.findViewById(R.id.tv_header_text);
        String bound = activity.getString(R.string.masterpass_binding_header);
        // The header shows the bound text only after the page's binding query answers.
        settle(() -> bound.equals(header.getText().toString()));
        assertEquals(bound, header.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_cancel_service).getVisibility());

        // The click opens a confirmation dialog, and its positive button starts the unbinding.
        activity.findViewById(R.id.tv_cancel_service).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String unbound = activity.getString(R.string.masterpass_default_header);
        // Unbinding is answered asynchronously, so the test waits for the header to change before
        // checking the link.
        settle(() -> unbound.equals(header.getText().toString()));

        assertEquals(unbound, header.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cancel_service).getVisibility());
    }
}
