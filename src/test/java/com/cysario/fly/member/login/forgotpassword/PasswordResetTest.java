/*
 * Runs the newer password-reset screens against the stub server: the account page, the select page
 * with its phone and e-mail options, the SMS code page and the new-password page. Each page is
 * built from the intent the previous one started, taken from Robolectric's started list. So the
 * extras passed between pages are the ones the app really set. Results are checked on the stub's
 * stored member, mail and SMS code.
 */
package com.cysario.fly.member.login.forgotpassword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.member.login.forgotpasswordselect.ForgotPasswordSelectActivity;
import com.cysario.fly.member.mobileregistration.AuthCodeActivity;
import com.cysario.fly.member.mobileregistration.SetPasswordActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import stubserver.MemberApi;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.fresh;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password reset as the login page starts it: account, then SMS, then the code, then the new password. */
@RunWith(RobolectricTestRunner.class)
public class PasswordResetTest {
    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /**
     * Waits for the next screen that a starts, and fails the test if none appears in time. The
     * array holds the intent because getNextStartedActivity removes it from the list.
     */
    private static Intent nextStarted(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Clicks send without waiting; the answer arrives later on the main looper.
     */
    private static ForgotPasswordActivity accountPage(String account) {
        ForgotPasswordActivity a = Robolectric.buildActivity(ForgotPasswordActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ForgotPasswordActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.etAccount)).setText(account);
        a.findViewById(R.id.btnConfirmToSend).performClick();
        return a;
    }

    @Test
    public void smsResetSetsTheNewPassword() throws Exception {
        Intent select = nextStarted(accountPage("amy@example.com"));
        assertEquals(ForgotPasswordSelectActivity.class.getName(), select.getComponent().getClassName());

        ForgotPasswordSelectActivity s = Robolectric.buildActivity(ForgotPasswordSelectActivity.class, select).setup().get();
        // The phone option is chosen explicitly before sending.
        s.findViewById(R.id.ivPhoneRadioIcon).performClick();
        s.findViewById(R.id.btnConfirmToSend).performClick();
        settle(() -> s.getString(R.string.mobile_register_dialog_message).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // On this page, the dialog's negative button is the one that goes on to the code page.
        Intent code = nextStarted(s);
        assertEquals(AuthCodeActivity.class.getName(), code.getComponent().getClassName());
        // The code page gets the stub member's phone number, not the account that was typed.
        assertEquals("0912345678", code.getStringExtra("arg_mobile_number"));

        AuthCodeActivity c = Robolectric.buildActivity(AuthCodeActivity.class, code).setup().get();
        ((EditText) c.findViewById(R.id.et_register_mobile_authcode)).setText(MemberApi.lastSmsCode("0912345678"));
        // The code typed above is the last one the stub server sent to that number.
        c.findViewById(R.id.btn_confirm_to_send).performClick();
        Intent set = nextStarted(c);
        assertEquals(SetPasswordActivity.class.getName(), set.getComponent().getClassName());

        SetPasswordActivity p = Robolectric.buildActivity(SetPasswordActivity.class, set).setup().get();
        ((EditText) p.findViewById(R.id.et_register_mobile_password)).setText("newpass88");
        ((EditText) p.findViewById(R.id.et_register_mobile_confirm_password)).setText("newpass88");
        p.findViewById(R.id.cb_terms).performClick();
        p.findViewById(R.id.btn_confirm_to_send).performClick();
        // The new-password page finishes once the stub server accepts the change.
        settle(p::isFinishing);
        assertEquals("newpass88", MemberApi.member("amy@example.com").get("Password").getAsString());
    }

    @Test
    public void emailResetMailsTheMemberALink() throws Exception {
        ForgotPasswordSelectActivity s = Robolectric.buildActivity(ForgotPasswordSelectActivity.class,
                nextStarted(accountPage("amy@example.com"))).setup().get();
        s.findViewById(R.id.ivEmailRadioIcon).performClick();
        s.findViewById(R.id.btnConfirmToSend).performClick();
        // Waits for both the stored mail and the dialog, because the assertions below read each of
        // them.
        settle(() -> MemberApi.lastMail("amy@example.com") != null && dialogMessage() != null);
        assertTrue(MemberApi.lastMail("amy@example.com").contains("ResetPassword?key="));
        // The dialog message is built from the address in the same form the page shows it.
        CharSequence shown = ((TextView) s.findViewById(R.id.tvEmailContent)).getText();
        assertEquals(s.getString(R.string.login_forgot_pw_email_dialog_message, shown), dialogMessage());
    }

    @Test
    public void unknownAccountShowsServerMessage() throws Exception {
        // An account the stub server has no member for.
        accountPage("nobody@example.com");
        settle(() -> dialogMessage() != null);
        // The page shows the stub server's own reply text as it comes.
        assertEquals("此帳號尚未註冊", dialogMessage());
    }

    @Test
    public void wrongCodeShowsCodeErrorAndKeepsPassword() throws Exception {
        // The code page is opened directly, with extras for the reset route and one send already
        // counted.
        Intent code = new Intent(RuntimeEnvironment.getApplication(), AuthCodeActivity.class)
                .putExtra("arg_from_page", "form_forgot_password_page")
                .putExtra("arg_mobile_number", "0912345678")
                .putExtra("arg_send_count", 1);
        AuthCodeActivity c = Robolectric.buildActivity(AuthCodeActivity.class, code).setup().get();
        ((EditText) c.findViewById(R.id.et_register_mobile_authcode)).setText("000000");
        c.findViewById(R.id.btn_confirm_to_send).performClick();
        settle(() -> dialogMessage() != null);
        assertEquals(c.getString(R.string.mobile_register_authcode_error_dialog_message), dialogMessage());
        // The member's password is still the seeded abc12345, so the wrong code changed nothing.
        assertEquals("abc12345", MemberApi.member("amy@example.com").get("Password").getAsString());
    }
}
