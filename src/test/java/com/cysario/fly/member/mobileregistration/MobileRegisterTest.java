/*
 * Runs mobile sign-up against the stub server, page by page. The number page checks the number,
 * the SMS code page verifies the sent code, the password page creates the member and logs in, and
 * the profile page saves names and e-mail. It also covers the external sign-up form for an
 * unlinked Facebook account, and the checks a page makes before any request. Each page after the
 * first is built from the intent its predecessor started, and the stub's first data is restored
 * before each test.
 */
package com.cysario.fly.member.mobileregistration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.cysario.fly.session.MemberManager;
import com.google.gson.JsonObject;
import com.teldebex.e7plife.R;

import org.junit.Before;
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

/** Mobile sign-up as the login page starts it: number, SMS code, password and terms, then the profile. */
@RunWith(RobolectricTestRunner.class)
public class MobileRegisterTest {
    @Before
    public void setUp() throws Exception {
        fresh();
    }

    /**
     * Polls the started list until a screen appears, and fails if nothing starts in time. The
     * array keeps the intent because getNextStartedActivity removes it.
     */
    private static Intent nextStarted(Activity a) throws InterruptedException {
        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        return next[0];
    }

    /**
     * Typing the number alone sets off the server check; no button is pressed here.
     */
    private static MobileRegisterActivity numberPage(String mobile) throws InterruptedException {
        MobileRegisterActivity a = Robolectric.buildActivity(MobileRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)).setup().get();
        ((EditText) a.findViewById(R.id.et_register_mobile_account)).setText(mobile);
        // The server's check of the number shows the check icon (new number) or a dialog (registered one).
        settle(() -> a.findViewById(R.id.iv_register_mobile_account_check_icon).getVisibility() == android.view.View.VISIBLE
                || dialogMessage() != null);
        return a;
    }

    /** The code page opened without its source page closes on back instead of crashing. */
    @Test
    public void codePageWithoutSourceClosesOnBack() {
        // Started with no extras at all, so no source page is known.
        AuthCodeActivity a = Robolectric.buildActivity(AuthCodeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AuthCodeActivity.class)).setup().get();
        // No looper run is needed, because the back press finishes the page at once.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void newNumberBecomesMemberWithProfile() throws Exception {
        MobileRegisterActivity a = numberPage("0987654321");
        a.findViewById(R.id.btn_confirm_to_send).performClick();
        settle(() -> a.getString(R.string.mobile_register_dialog_message).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The negative button goes on to the code page here too.
        Intent code = nextStarted(a);
        // The sign-up route marks its code page with this value.
        assertEquals("from_register_page", code.getStringExtra("arg_from_page"));

        AuthCodeActivity c = Robolectric.buildActivity(AuthCodeActivity.class, code).setup().get();
        // after the first of three sends, two are left
        String sends = ((android.widget.TextView) c.findViewById(R.id.tv_register_mobile_authcode_description_count)).getText().toString();
        assertTrue(sends, sends.contains("尚可發送 2 次"));
        ((EditText) c.findViewById(R.id.et_register_mobile_authcode)).setText(MemberApi.lastSmsCode("0987654321"));
        // The code typed is the last one the stub sent to the new number.
        c.findViewById(R.id.btn_confirm_to_send).performClick();
        Intent set = nextStarted(c);

        // AuthCodeActivity starts the password page for a result, so it is that page's caller.
        SetPasswordActivity p = withCaller(set);
        ((EditText) p.findViewById(R.id.et_register_mobile_password)).setText("pass1234");
        ((EditText) p.findViewById(R.id.et_register_mobile_confirm_password)).setText("pass1234");
        p.findViewById(R.id.cb_terms).performClick();
        p.findViewById(R.id.btn_confirm_to_send).performClick();
        // The profile page comes next. The ticket check right after it shows that the member is
        // logged in before the profile is filled.
        Intent finish = nextStarted(p);
        assertEquals(MobileRegisterFinishActivity.class.getName(), finish.getComponent().getClassName());
        assertTrue(MemberManager.getInstance().hasMemberTicket());

        MobileRegisterFinishActivity f = Robolectric.buildActivity(MobileRegisterFinishActivity.class, finish).setup().get();
        ((EditText) f.findViewById(R.id.et_register_finish_last_name)).setText("Wang");
        ((EditText) f.findViewById(R.id.et_register_finish_first_name)).setText("Dai");
        ((EditText) f.findViewById(R.id.et_register_finish_email)).setText("dai@example.com");
        f.findViewById(R.id.btn_confirm_to_send).performClick();
        // The profile page finishes once the stub server has saved it.
        settle(f::isFinishing);
        JsonObject m = MemberApi.member("0987654321");
        assertEquals("pass1234", m.get("Password").getAsString());
        assertEquals("Dai", m.get("FirstName").getAsString());
        assertEquals("dai@example.com", m.get("UserEmail").getAsString());
    }

    /**
     * Sets the calling activity on the controller's activity before setup(), so it is in place
     * when the page is created.
     */
    private static SetPasswordActivity withCaller(Intent set) {
        org.robolectric.android.controller.ActivityController<SetPasswordActivity> ctl =
                Robolectric.buildActivity(SetPasswordActivity.class, set);
        shadowOf(ctl.get()).setCallingActivity(new ComponentName(ctl.get(), AuthCodeActivity.class));
        return ctl.setup().get();
    }

    @Test
    public void registeredNumberOffersPasswordReset() throws Exception {
        // The stub already has a member for this number, so the check answers with a dialog, which
        // numberPage waits for.
        numberPage("0912345678");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mobile_register_forgot_pw_dialog_message), dialogMessage());
    }

    /** A Facebook account no member has signs up on the sign-up page's external form: e-mail and area, then logged in. */
    @Test
    public void unlinkedFacebookAccountSignsUpWithEmailAndArea() throws Exception {
        MobileRegisterActivity a = Robolectric.buildActivity(MobileRegisterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileRegisterActivity.class)).setup().get();
        // what the page's presenter shows for a Facebook login the server finds no member for
        a.showDialogTitle("fb-new");
        // The external form is added to the page's container, and its send button appears only
        // after the looper runs.
        settle(() -> a.findViewById(R.id.btn_register_send) != null);
        // the form covers the phone form under it in the same container and takes the touches
        android.view.View form = a.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // A clickable view keeps touches away from the form beneath, and an opaque background
        // keeps that form from showing through, so both are checked.
        assertTrue(form.isClickable() && form.getBackground().getOpacity() == android.graphics.PixelFormat.OPAQUE);
        // Tapping the area field opens the city list.
        a.findViewById(R.id.tv_area).performClick();
        android.widget.ListView cities = a.findViewById(R.id.lv_area_list);
        assertEquals(android.view.View.VISIBLE, cities.getVisibility());
        // The city at position 1 is read before the click, so its id can be compared with what the
        // stub stores.
        com.cysario.fly.location.CityDTO city = (com.cysario.fly.location.CityDTO) cities.getAdapter().getItem(1);
        // performItemClick needs a row view; one is made from the adapter, with position and id
        // both 1.
        cities.performItemClick(cities.getAdapter().getView(1, null, cities), 1, 1);
        ((EditText) a.findViewById(R.id.edt_regist_external_account)).setText("newfb@example.com");
        a.findViewById(R.id.btn_register_send).performClick();
        // The page finishes once the stub has created the member and the login is done.
        settle(a::isFinishing);

        JsonObject member = MemberApi.member("newfb@example.com");
        assertEquals("fb-new", member.get("FbId").getAsString());
        // Compared as text, since the chosen city's id object is turned into a string.
        assertEquals(city.getId().toString(), member.get("CityId").getAsString());
        assertTrue(MemberManager.getInstance().hasMemberTicket());
        assertTrue(a.isFinishing());
    }

    @Test
    public void profileWithBadEmailIsNotSaved() throws Exception {
        MobileRegisterFinishActivity f = Robolectric.buildActivity(MobileRegisterFinishActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MobileRegisterFinishActivity.class)).setup().get();
        ((EditText) f.findViewById(R.id.et_register_finish_email)).setText("not-an-email");
        // No wait follows the click: the format check runs on the page and sets the error text at
        // once, without a request.
        f.findViewById(R.id.btn_confirm_to_send).performClick();
        assertEquals(f.getString(R.string.mobile_register_finish_email_format_error),
                ((android.widget.TextView) f.findViewById(R.id.tv_register_finish_error_msg)).getText().toString());
    }
}
