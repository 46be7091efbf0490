/*
 * Walks the older password-reset screens from the account page to the mailed reset link. Then it
 * checks that closing the last dialog finishes both screens. The select page is built from the
 * intent that the account page started, so the extras it reads come from the stub server's reply.
 */
package com.cysario.fly.member.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MemberApi;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.fresh;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older (MVP) password-reset screens, opened by intent as their starter opens them. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordMvpTest {
    @Test
    public void accountThenMailedResetLinkClosesTheFlow() throws Exception {
        fresh();
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.et_forgot_password_account)).setText("amy@example.com");
        a.findViewById(R.id.btn_confirm_to_send).performClick();
        Intent[] next = new Intent[1];
        // The account page starts the select page only after the stub server answers, so the wait
        // polls the started list until it appears.
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        assertEquals(ForgotPasswordSelectActivity.class.getName(), next[0].getComponent().getClassName());

        // The member has an e-mail, so the select page starts with the e-mail option chosen.
        ForgotPasswordSelectActivity s = Robolectric.buildActivity(ForgotPasswordSelectActivity.class, next[0]).setup().get();
        s.findViewById(R.id.btn_confirm_to_send).performClick();
        settle(() -> dialogMessage() != null);
        assertTrue(MemberApi.lastMail("amy@example.com").contains("ResetPassword?key="));
        // The dialog message is built from the hidden-address extra that the account page passed
        // to the select page.
        assertEquals(s.getString(R.string.login_forgot_pw_email_dialog_message, next[0].getStringExtra("arg_hide_email")),
                dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button ends the flow. Waiting on the first page covers both screens, and
        // the select page is also asserted finished.
        settle(a::isFinishing);
        assertTrue(s.isFinishing());
        assertTrue(a.isFinishing());
    }
}
