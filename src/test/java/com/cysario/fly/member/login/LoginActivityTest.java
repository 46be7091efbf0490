/*
 * Exercises the login hub's option page and each login route: account and password, LINE, Facebook
 * and btnPayez. The third-party screens' results are fed in through Robolectric's activity shadow.
 * A success ends with the stub member's ticket in MemberManager and RESULT_OK for the caller. An
 * unlinked third-party account instead starts the binding check with a BindingRequestDTO. Every
 * test begins from the stub's first data and a hub set up anew, whose buttons show only after the
 * main looper runs.
 */
package com.cysario.fly.member.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.widget.EditText;

import com.cysario.fly.member.binding.BindingCheckActivity;
import com.cysario.fly.member.binding.model.BindingRequestDTO;
import com.cysario.fly.session.MemberManager;
import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Arrays;

import static com.cysario.fly.member.MemberTests.dialogMessage;
import static com.cysario.fly.member.MemberTests.fresh;
import static com.cysario.fly.member.MemberTests.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login hub as the member centre opens it: option page, account login, LINE login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        fresh();
        activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)).setup().get();
        // The option button is waited for, not looked up at once, because the hub's content
        // appears only after the main looper runs.
        settle(() -> activity.findViewById(R.id.btn17LifeLogin) != null);
    }

    /**
     * Opens the account form with btn17LifeLogin, waits for its fields, fills them and submits
     * with btn17lifeLogin, which is a separate id. Callers do their own waiting.
     */
    private void loginWith(String account, String password) throws InterruptedException {
        activity.findViewById(R.id.btn17LifeLogin).performClick();
        settle(() -> activity.findViewById(R.id.et_account) != null);
        ((EditText) activity.findViewById(R.id.et_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.btn17lifeLogin).performClick();
    }

    @Test
    public void accountLoginKeepsTicketAndReturnsToCaller() throws Exception {
        loginWith("amy@example.com", "abc12345");
        // A successful login finishes the hub, which is what the wait looks for.
        settle(activity::isFinishing);

        assertTrue(MemberManager.getInstance().hasMemberTicket());
        // 1001 is the stub's id for the seeded member.
        assertEquals(1001, MemberManager.getInstance().getId().intValue());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("登入成功!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongPasswordAndUnknownAccountShowServerMessage() throws Exception {
        loginWith("amy@example.com", "wrong99");
        settle(() -> "帳號或密碼錯誤".equals(dialogMessage()));
        assertEquals("帳號或密碼錯誤", dialogMessage());
        assertFalse(MemberManager.getInstance().hasMemberTicket());

        ((EditText) activity.findViewById(R.id.et_account)).setText("nobody@example.com");
        // The form stays open after an error, so the second attempt reuses it with only the
        // account changed.
        activity.findViewById(R.id.btn17lifeLogin).performClick();
        settle(() -> "帳號不存在".equals(dialogMessage()));
        assertEquals("帳號不存在", dialogMessage());
        // Neither attempt succeeded, so the hub is still open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void emptyFieldsOrBadAccountNeverReachServer() throws Exception {
        // Empty fields are refused on the page itself, before any request, with the input-error
        // string.
        loginWith("", "");
        settle(() -> dialogMessage() != null);
        assertEquals(activity.getString(R.string.login_input_error), dialogMessage());

        ((EditText) activity.findViewById(R.id.et_account)).setText("not-an-account");
        ((EditText) activity.findViewById(R.id.et_password)).setText("abc12345");
        // A value the page does not accept as an account gets the wrong-account string instead.
        activity.findViewById(R.id.btn17lifeLogin).performClick();
        settle(() -> activity.getString(R.string.login_wrong_account).equals(dialogMessage()));
        assertEquals(activity.getString(R.string.login_wrong_account), dialogMessage());
    }

    @Test
    public void lineLoginCancelledOrUnlinked() throws Exception {
        activity.findViewById(R.id.btn17LifeLogin).performClick();
        settle(() -> activity.findViewById(R.id.btnLine) != null);

        activity.findViewById(R.id.btnLine).performClick();
        // The LINE sign-in is started for a result, and its intent is needed to feed a result
        // back.
        Intent line = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled result with no data gives the cancel toast.
        shadowOf(activity).receiveResult(line, Activity.RESULT_CANCELED, null);
        settle(() -> activity.getString(R.string.binding_line_cancel_message).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(activity.getString(R.string.binding_line_cancel_message), ShadowToast.getTextOfLatestToast());

        // A LINE account no member is linked to goes on to the binding check, carrying its token.
        activity.findViewById(R.id.btnLine).performClick();
        line = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Sets what the app reads from the next LINE result; the token is one no stub member is
        // linked to.
        LineLoginApi.setNextResult(LineLoginResult.success("line-token-new"));
        shadowOf(activity).receiveResult(line, Activity.RESULT_OK, new Intent());
        Intent[] next = new Intent[1];
        // The LINE sign-in intents (no component: the LINE app's action) are in the started list too: skip them.
        settle(() -> {
            // getNextStartedActivity removes what it returns. So intents without a component are
            // dropped, and polling goes on until the binding check's intent appears.
            Intent i = shadowOf(activity).getNextStartedActivity();
            if (i != null && i.getComponent() != null) next[0] = i;
            return next[0] != null;
        });
        assertNotNull(next[0]);
        assertEquals(BindingCheckActivity.class.getName(), next[0].getComponent().getClassName());
        BindingRequestDTO dto = (BindingRequestDTO) next[0].getSerializableExtra("binding_data");
        // The type and the token that the binding check gets come from the LINE result.
        assertEquals("Line", dto.getType());
        assertEquals("line-token-new", dto.getToken());
    }

    /** The Facebook SDK's login screen answers with a token, in the result form its LoginFragment sets. */
    @Test
    public void facebookLoginWithLinkedAccountLogsTheMemberIn() throws Exception {
        activity.findViewById(R.id.btn17LifeLogin).performClick();
        settle(() -> activity.findViewById(R.id.btnFacebook) != null);
        activity.findViewById(R.id.btnFacebook).performClick();
        Intent fb = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());

        // The SDK's login request travels in the started intent, and the token result must be made
        // from that same request object.
        Parcelable request = fb.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // The stub server links a member to the user id fb-ben; the id asserted below belongs to
        // that member.
        AccessToken token = new AccessToken("fb-token-ben", FacebookSdk.getApplicationId(), "fb-ben",
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.WEB_VIEW, null, null, null);
        // the SDK's own login screen makes this result with LoginClient.Result.createTokenResult, which is package-private
        Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
        // The method is static, hence the null receiver in invoke, and its access check has to be
        // turned off first.
        tokenResult.setAccessible(true);
        Intent data = new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token));
        // Fed back the way the SDK's own screen answers: the result goes under its extra key, with
        // RESULT_OK.
        shadowOf(activity).receiveResult(fb, Activity.RESULT_OK, data);
        settle(activity::isFinishing);

        assertTrue(MemberManager.getInstance().hasMemberTicket());
        // 1002 is the stub's id for the member linked to fb-ben.
        assertEquals(1002, MemberManager.getInstance().getId().intValue());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** A controller made while its screen is started, with a Facebook login already asked for, starts that login. */
    @Test
    public void controllerMadeWhileStartedRunsWaitingFacebookLogin() {
        // A view model built apart from the hub, with the Facebook login requested before any
        // controller exists.
        LoginViewModel waiting = new LoginViewModel(RuntimeEnvironment.getApplication());
        waiting.emitFacebookLogin();
        // No looper is run after this, so the Facebook screen must already be started when the
        // constructor returns on the started hub.
        new LoginController(activity, waiting, 0, R.id.container);
        Intent fb = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), fb.getComponent().getClassName());
    }

    @Test
    public void payEasyAccountWithoutMemberGoesToBinding() throws Exception {
        activity.findViewById(R.id.btn17LifeLogin).performClick();
        settle(() -> activity.findViewById(R.id.btnPayez) != null);
        activity.findViewById(R.id.btnPayez).performClick();
        // The btnPayez option swaps in its own form, which submits with btnLogin instead of the
        // account form's button.
        settle(() -> activity.findViewById(R.id.btnLogin) != null);
        ((EditText) activity.findViewById(R.id.et_account)).setText("peznew");
        ((EditText) activity.findViewById(R.id.et_password)).setText("pez456");
        // The account peznew is not linked to any stub member, so the login goes to the binding
        // check instead of finishing the hub.
        activity.findViewById(R.id.btnLogin).performClick();

        Intent[] next = new Intent[1];
        settle(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(next[0]);
        BindingRequestDTO dto = (BindingRequestDTO) next[0].getSerializableExtra("binding_data");
        assertEquals("PayEasy", dto.getType());
        // The binding request carries the typed account as its pez id.
        assertEquals("peznew", dto.getPezID());
    }
}
