/*
 * Drives the binding flow for a Facebook token that no member is linked to yet. It runs from the
 * check page to the password page, the SMS sign-up pages or a refusal dialog, and checks what the
 * stub server stores. Each test starts from the stub's first data, so a binding made in one test
 * never shows in another. check() returns the intent that passwordPage() must open, so the two are
 * chained.
 */
package com.cysario.fly.member.binding;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.member.mobileregistration.AuthCodeActivity;
import com.cysario.fly.member.mobileregistration.SetPasswordActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberApi;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.fresh;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Binding a Facebook account that no member has yet, as LoginController starts it. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
    /**
     * Built again before each test; it carries the serialized binding request under the
     * binding_data extra that every check page reads.
     */
    private Intent checkIntent;

    @Before
    public void setUp() throws Exception {
        // Resets the stub's members first, so each test sees the unbound accounts asserted below,
        // for example an empty FbId.
        fresh();
        BindingRequestDTO.BindingRequestBuilder b = new BindingRequestDTO.BindingRequestBuilder();
        b.withType("Facebook");
        b.withToken("fb-token-new");
        checkIntent = new Intent(RuntimeEnvironment.getApplication(), BindingCheckActivity.class)
                .putExtra("binding_data", b.build());
    }

    /** Types the account on the check page and returns the screen it opens. */
    private Intent check(String account) throws InterruptedException {
        BindingCheckActivity check = Robolectric.buildActivity(BindingCheckActivity.class, checkIntent).setup().get();
        ((EditText) check.findViewById(R.id.et_register_account)).setText(account);
        check.findViewById(R.id.btn_confirm).performClick();
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda stores it in the
        // one-slot array. The wait also ends on a dialog, and then null is returned.
        settle(() -> (next[0] = shadowOf(check).getNextStartedActivity()) != null || dialogMessage() != null);
        return next[0];
    }

    private BindingAccountLoginActivity passwordPage(Intent next, String password) {
        // Only clicks login and does not wait, because success shows a toast and failure fills the
        // page's error text, so each caller waits for its own sign.
        BindingAccountLoginActivity login = Robolectric.buildActivity(BindingAccountLoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void existingAccountBindsAfterItsPassword() throws Exception {
        // The seeded account exists, so the check page goes on to the password page and passes the
        // typed account along as an extra.
        Intent next = check("amy@example.com");
        assertNotNull(next);
        assertEquals(BindingAccountLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("amy@example.com", next.getStringExtra("binding_account"));

        passwordPage(next, "abc12345");
        String done = RuntimeEnvironment.getApplication().getString(R.string.binding_success);
        // The stub records the id fb-new for the token fb-token-new, and the member's FbId must
        // show it once the success toast appears.
        settle(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("fb-new", MemberApi.member("amy@example.com").get("FbId").getAsString());
        assertEquals(done, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordBindsNothing() throws Exception {
        // A password other than the seeded one; the error is written into the page's own text
        // view, not into a dialog.
        BindingAccountLoginActivity login = passwordPage(check("amy@example.com"), "nope123");
        TextView error = login.findViewById(R.id.txt_error_message);
        settle(() -> error.getText().length() > 0);
        assertEquals("帳號或密碼錯誤", error.getText().toString());
        // The FbId field stays empty, as in the stub's first data.
        assertEquals("", MemberApi.member("amy@example.com").get("FbId").getAsString());
    }

    @Test
    public void newPhoneBecomesMemberBoundAfterSmsCodeAndPassword() throws Exception {
        BindingCheckActivity check = Robolectric.buildActivity(BindingCheckActivity.class, checkIntent).setup().get();
        ((EditText) check.findViewById(R.id.et_register_account)).setText("0987654321");
        check.findViewById(R.id.btn_confirm).performClick();
        // An unregistered phone number leads to the SMS dialog instead of the password page.
        String sent = check.getString(R.string.mobile_register_dialog_message);
        settle(() -> sent.equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(check).getNextStartedActivity()) != null);
        Intent code = next[0];
        assertEquals(AuthCodeActivity.class.getName(), code.getComponent().getClassName());

        AuthCodeActivity c = Robolectric.buildActivity(AuthCodeActivity.class, code).setup().get();
        ((EditText) c.findViewById(R.id.et_register_mobile_authcode)).setText(MemberApi.lastSmsCode("0987654321"));
        // The code typed above is the last one the stub server sent to this number, so the code
        // page accepts it and opens the password page.
        c.findViewById(R.id.btn_confirm_to_send).performClick();
        settle(() -> (next[0] = shadowOf(c).getNextStartedActivity()) != null);
        ActivityController<SetPasswordActivity> ctl = Robolectric.buildActivity(SetPasswordActivity.class, next[0]);
        // The code page starts the password page for a result. The caller is set before setup() so
        // that it is in place when the page is created.
        shadowOf(ctl.get()).setCallingActivity(new ComponentName(ctl.get(), AuthCodeActivity.class));
        SetPasswordActivity p = ctl.setup().get();
        ((EditText) p.findViewById(R.id.et_register_mobile_password)).setText("pass1234");
        ((EditText) p.findViewById(R.id.et_register_mobile_confirm_password)).setText("pass1234");
        p.findViewById(R.id.cb_terms).performClick();
        p.findViewById(R.id.btn_confirm_to_send).performClick();

        // member() gives null until the sign-up creates the phone's member, so the wait checks for
        // null before it reads FbId.
        settle(() -> MemberApi.member("0987654321") != null && "fb-new".equals(MemberApi.member("0987654321").get("FbId").getAsString()));
        assertEquals("pass1234", MemberApi.member("0987654321").get("Password").getAsString());
        assertEquals("fb-new", MemberApi.member("0987654321").get("FbId").getAsString());
    }

    @Test
    public void accountAlreadyBoundToThatSourceIsRefused() throws Exception {
        // The stub's member for this account already has a Facebook id, so check() ends on a
        // dialog and returns null, which is ignored here.
        check("ben@example.com");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.binding_already_exist), dialogMessage());
    }
}
