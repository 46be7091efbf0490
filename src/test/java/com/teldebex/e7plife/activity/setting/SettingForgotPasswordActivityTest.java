/*
 * Walks the older login screen's forgot-password button through to the reset screen under
 * Robolectric, then submits an email with spaces around it and checks the dialog text and the mail
 * the stub server recorded.
 */
package com.teldebex.e7plife.activity.setting;

import android.content.Intent;
import android.widget.EditText;

import com.cysario.fly.compatibility.login.Login17Life;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MemberApi;
import stubserver.StubServer;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older reset page, as the older account login page opens it: the reset link goes out by mail. */
@RunWith(RobolectricTestRunner.class)
public class SettingForgotPasswordActivityTest {
    @Test
    public void resetLinkIsMailedToTheAccount() throws Exception {
        StubServer.start();
        // Reset before any screen is built, so the final mail check sees only what this test
        // caused.
        MemberApi.reset();
        Login17Life login = Robolectric.buildActivity(Login17Life.class,
                new Intent(RuntimeEnvironment.getApplication(), Login17Life.class)).setup().get();
        login.findViewById(R.id.btn_login_17life_forgot_password).performClick();
        // The reset screen is built from the intent the click actually started, keeping whatever
        // extras the login screen puts in it.
        Intent next = shadowOf(login).getNextStartedActivity();
        SettingForgotPasswordActivity a = Robolectric.buildActivity(SettingForgotPasswordActivity.class, next).setup().get();

        ((EditText) a.findViewById(R.id.edt_setting_forgot_password_email)).setText(" amy@example.com ");
        a.findViewById(R.id.btn_setting_forgot_password_email).performClick();
        // Wait until a dialog message appears before reading it.
        settle(() -> dialogMessage() != null);
        // The expected address lacks the spaces typed above, so the screen must trim its input.
        assertEquals("重設密碼信已寄至 amy@example.com", dialogMessage());
        assertTrue(MemberApi.lastMail("amy@example.com").contains("ResetPassword?key="));
    }
}
