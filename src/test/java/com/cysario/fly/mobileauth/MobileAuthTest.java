/*
 * Robolectric tests that drive mobile-number verification against a stub server, from the number
 * screen through the code screen. Before each test, setUp starts the stub, resets its member data,
 * logs a member in through the account service and opens MobileAuthActivity for that member. The
 * main path types a number and confirms the dialog that follows. It then carries the started
 * intent into MobileAuthEnterCodeActivity, types the code the stub recorded for that number, and
 * expects the success screen and a stored number on the server. The other tests cover a number the
 * stub does not accept for this member, editing a full code, and a wrong code.
 */
package com.cysario.fly.mobileauth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MemberApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Mobile verification of a logged-in member, as the member centre opens it. */
@RunWith(RobolectricTestRunner.class)
public class MobileAuthTest {
    /**
     * Rebuilt in setUp before every test, so no test sees a screen or input left by another.
     */
    private MobileAuthActivity page;

    @Before
    public void setUp() throws Exception {
        // The stub must be running and reset before the login call below, or it has no member to
        // log in and stored numbers from earlier tests would leak in.
        StubServer.start();
        MemberApi.reset();
        // Ben logs in the way the login screen does it.
        MemberManager.getInstance().processLoginData(ServiceRegistry.getInstance().accountService
                .contactLogin(SystemUtility.getDeviceId2(FlyApp.getInstance()), "ben@example.com", "ben2468")
                .blockingGet().body().getData());
        // Built only after login, so the screen opens for a logged-in member; setup() runs the
        // activity through create, start and resume.
        page = Robolectric.buildActivity(MobileAuthActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileAuthActivity.class)).setup().get();
    }

    /**
     * Fills the number field and clicks send; the server's reply arrives later, so callers settle
     * before checking anything.
     */
    private void send(String mobile) {
        ((EditText) page.findViewById(R.id.enter_mobilenumber_et_number)).setText(mobile);
        page.findViewById(R.id.enter_mobilenumber_sendsms).performClick();
    }

    /**
     * Polls until the activity's shadow reports a started intent; getNextStartedActivity removes
     * the intent it returns, so the first non-null one is kept in the array.
     */
    private static Intent nextStarted(Activity a) throws InterruptedException {
        // A one-slot array, because the lambda passed to settle can only write to a captured
        // array, not to a local variable.
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        // Fails here with a clear message if settle gave up without any activity being started.
        assertNotNull(next[0]);
        return next[0];
    }

    @Test
    public void codeFromSmsVerifiesTheNumber() throws Exception {
        send("0922333444");
        // Waits for the confirmation dialog by matching its message text, so the dialog read next
        // is the right one.
        settle(() -> page.getString(R.string.mobile_auth_enter_mobilenumber_dialog_message).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Intent enter = nextStarted(page);
        assertEquals("0922333444", enter.getStringExtra("key_mobile_number"));

        // Built from the very intent the first screen started, so the code screen gets the same
        // number and extras.
        MobileAuthEnterCodeActivity code = Robolectric.buildActivity(MobileAuthEnterCodeActivity.class, enter).setup().get();
        ((EditText) code.findViewById(R.id.enter_authcode_et_number)).setText(MemberApi.lastSmsCode("0922333444"));
        code.findViewById(R.id.enter_authcode_sendcode).performClick();
        assertEquals(MobileAuthSuccessActivity.class.getName(), nextStarted(code).getComponent().getClassName());
        // The stub keeps the verified number on the member's record; an empty string there means
        // unverified.
        assertEquals("0922333444", MemberApi.member("ben@example.com").get("MobileAuthNumber").getAsString());
    }

    @Test
    public void numberOfAnotherMemberShowsCustomerService() throws Exception {
        send("0912345678");
        View cs = page.findViewById(R.id.ll_enter_mobilenumber_customer_service_phone);
        // The customer-service row only appears once the server's refusal has come back.
        settle(() -> cs.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, cs.getVisibility());
        // A refused number leaves the member's stored number empty.
        assertEquals("", MemberApi.member("ben@example.com").get("MobileAuthNumber").getAsString());
    }

    @Test
    public void correctingADigitOfAFullCodeKeepsSendOn() throws Exception {
        // An intent built by hand opens the code screen directly, as if one SMS had already been
        // sent for this number.
        Intent enter = new Intent(RuntimeEnvironment.getApplication(), MobileAuthEnterCodeActivity.class)
                .putExtra("key_send_count", 1).putExtra("key_mobile_number", "0922333444");
        MobileAuthEnterCodeActivity code = Robolectric.buildActivity(MobileAuthEnterCodeActivity.class, enter).setup().get();
        EditText field = code.findViewById(R.id.enter_authcode_et_number);
        field.setText("123456");
        // Changes one digit in place: "123456" becomes "129456", still six digits, so the send
        // button must stay enabled.
        field.getText().replace(2, 3, "9");
        assertEquals(true, code.findViewById(R.id.enter_authcode_sendcode).isEnabled());
    }

    @Test
    public void wrongCodeLeavesNumberUnverified() throws Exception {
        Intent enter = new Intent(RuntimeEnvironment.getApplication(), MobileAuthEnterCodeActivity.class)
                .putExtra("key_send_count", 1).putExtra("key_mobile_number", "0922333444");
        MobileAuthEnterCodeActivity code = Robolectric.buildActivity(MobileAuthEnterCodeActivity.class, enter).setup().get();
        ((EditText) code.findViewById(R.id.enter_authcode_et_number)).setText("123456");
        code.findViewById(R.id.enter_authcode_sendcode).performClick();
        // Every failed check turns the send button back on; the screen stays.
        View button = code.findViewById(R.id.enter_authcode_sendcode);
        // The button being enabled again marks the end of the failed check; no further events are
        // waited for.
        settle(button::isEnabled);
        // No activity was started, so the screen stays open.
        assertEquals(null, shadowOf(code).getNextStartedActivity());
        View banner = code.findViewById(R.id.information_txt);
        // The failure banner carries the network-failure text and is visible.
        assertEquals(code.getString(R.string.fail_internet_text), ((android.widget.TextView) banner).getText().toString());
        assertEquals(true, banner.isShown());
        assertEquals("", MemberApi.member("ben@example.com").get("MobileAuthNumber").getAsString());
    }
}
