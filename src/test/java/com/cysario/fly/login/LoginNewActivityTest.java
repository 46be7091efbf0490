/*
 * Drives the old login screen against the stub member server. A good account login stores a member
 * ticket and closes the screen. A wrong password shows the server's message and keeps the screen
 * open. An inactive account leads to a confirmation page whose button resends the mail. Other
 * tests check that three external-login labels do not overlap, and rebuild the activity while the
 * privacy page opened from sign-up is showing. Before each test, setUp resets state with fresh(),
 * initialises the app and waits for the login button.
 */
package com.cysario.fly.login;

import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.MemberApi;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.fresh;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The old login screen as the order gateway opens it: account login on its main page, and an inactive account's confirmation mail. */
@RunWith(RobolectricTestRunner.class)
public class LoginNewActivityTest {
    private LoginNewActivity activity;

    @Before
    public void setUp() throws Exception {
        fresh();
        FlyApp.getInstance().init(false); // as the screen before (a FlyBaseActivity) leaves the app
        activity = Robolectric.buildActivity(LoginNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginNewActivity.class)).setup().get();
        // The condition form of settle keeps running queued work until the login button is found,
        // because the main page may appear only after that work runs.
        settle(() -> activity.findViewById(R.id.btn17lifeLogin) != null);
    }

    /**
     * Sets both fields before the click, so the login reads the values given here. The answer
     * arrives later, so each caller settles on a condition afterwards.
     */
    private void loginWith(String account, String password) {
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn17lifeLogin).performClick();
    }

    @Test
    public void accountLoginKeepsTicketAndCloses() throws Exception {
        loginWith("amy@example.com", "abc12345");
        // Waits until the screen has called finish, which happens once the login answer is
        // handled.
        settle(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertTrue(MemberManager.getInstance().hasMemberTicket());
        // getId returns a boxed number, so intValue turns it into an int for comparison with the
        // expected id.
        assertEquals(1001, MemberManager.getInstance().getId().intValue());
    }

    @Test
    public void otherLoginLabelsStandApart() {
        // All three rectangles are in screen coordinates, and the three pairwise checks cover
        // every pair. Rect.intersects does not count rectangles that only share an edge.
        Rect facebook = onScreen(R.id.text_facebook), line = onScreen(R.id.text_line), payez = onScreen(R.id.text_payez);

        assertFalse(Rect.intersects(payez, facebook));
        assertFalse(Rect.intersects(payez, line));
        assertFalse(Rect.intersects(facebook, line));
    }

    /**
     * Builds the rectangle from the view's top-left corner on screen plus its size. For example, a
     * corner at (10, 200) with a 100 by 40 view gives left 10, top 200, right 110, bottom 240.
     */
    private Rect onScreen(int id) {
        View view = activity.findViewById(id);
        int[] xy = new int[2];
        view.getLocationOnScreen(xy);
        return new Rect(xy[0], xy[1], xy[0] + view.getWidth(), xy[1] + view.getHeight());
    }

    /** The privacy page opened from sign-up is rebuilt on rotation without crashing. */
    @Test
    public void privacyPageSurvivesRecreation() throws Exception {
        // Builds its own controller instead of using setUp's activity, because only a controller
        // can recreate the activity.
        ActivityController<LoginNewActivity> c = Robolectric.buildActivity(LoginNewActivity.class).setup();
        c.get().findViewById(R.id.btn17LifeSignUp).performClick();
        settle(() -> c.get().findViewById(R.id.tv_members_privacy_policy) != null);
        c.get().findViewById(R.id.tv_members_privacy_policy).performClick();
        settle(() -> c.get().findViewById(R.id.tv_message) != null);
        // Recreation runs the destroy and create cycle with the privacy page showing. The test
        // passes if that throws nothing.
        c.recreate();
    }

    @Test
    public void wrongPasswordShowsServerMessage() throws Exception {
        loginWith("amy@example.com", "wrong99");
        settle(() -> "帳號或密碼錯誤".equals(dialogMessage()));

        assertEquals("帳號或密碼錯誤", dialogMessage());
        assertFalse(activity.isFinishing());
        // A rejected login must leave no member ticket stored.
        assertFalse(MemberManager.getInstance().hasMemberTicket());
    }

    @Test
    public void inactiveAccountOpensConfirmPageThatResendsTheMail() throws Exception {
        loginWith("cara@example.com", "cara1357");
        // The confirmation page replaces the login page after the answer, so the test waits for
        // its send button to exist.
        settle(() -> activity.findViewById(R.id.register_btn_send_confirmation_mail) != null);
        assertEquals("cara@example.com",
                ((TextView) activity.findViewById(R.id.register_complete_email)).getText().toString());

        activity.findViewById(R.id.register_btn_send_confirmation_mail).performClick();
        // Waits for both signs of the resend: the stub server recording a mail to that address and
        // the dialog appearing.
        settle(() -> MemberApi.lastMail("cara@example.com") != null && dialogMessage() != null);

        assertEquals("發送成功，請前往信箱確認。", dialogMessage());
        assertNotNull(MemberApi.lastMail("cara@example.com"));
    }
}
