/*
 * Logs in through the older account page, and through the PayEasy page reached from it, against
 * the stub member server. Each test checks that the page finishes and that MemberManager then
 * holds member 1001. Each test starts the server and resets member data itself.
 */
package com.cysario.fly.compatibility.login;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MemberApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older account login page as the PayEasy login page opens it. */
@RunWith(RobolectricTestRunner.class)
public class Login17LifeTest {
    @Test
    public void accountLoginKeepsTicketAndReturnsOk() throws Exception {
        StubServer.start();
        MemberApi.reset();
        Login17Life activity = Robolectric.buildActivity(Login17Life.class,
                new Intent(RuntimeEnvironment.getApplication(), Login17Life.class)).setup().get();

        ((EditText) activity.findViewById(R.id.edt_login_17life_account)).setText("0912345678");
        ((EditText) activity.findViewById(R.id.edt_login_17life_password)).setText("abc12345");
        // Login runs in the background, so settle waits until the activity is finishing.
        activity.findViewById(R.id.btn_login_17life_act_login).performClick();
        settle(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // RESULT_OK tells the page that opened this one that login succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1001, MemberManager.getInstance().getId().intValue());
    }

    @Test
    public void payEasyPageOpenedFromItLogsTheLinkedMemberIn() throws Exception {
        StubServer.start();
        MemberApi.reset();
        Login17Life first = Robolectric.buildActivity(Login17Life.class,
                new Intent(RuntimeEnvironment.getApplication(), Login17Life.class)).setup().get();
        // The click only records the started intent. The test builds LoginPez from that intent, as
        // the system would.
        first.findViewById(R.id.btn_login_17life_go_pez_login).performClick();
        LoginPez activity = Robolectric.buildActivity(LoginPez.class, shadowOf(first).getNextStartedActivity()).setup().get();

        ((EditText) activity.findViewById(R.id.edt_login_pez_account)).setText("pezamy");
        ((EditText) activity.findViewById(R.id.edt_login_pez_password)).setText("pez123");
        activity.findViewById(R.id.btn_login_pez_act_login).performClick();
        settle(activity::isFinishing);

        assertTrue(activity.isFinishing());
        // The PayEasy account is linked to the same member 1001 that the account login gives.
        assertEquals(1001, MemberManager.getInstance().getId().intValue());
    }
}
