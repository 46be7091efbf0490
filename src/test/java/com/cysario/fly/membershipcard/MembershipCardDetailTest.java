/*
 * Exercises the membership card detail screen and its receive flow against the stub server. Each
 * test starts logged out, after the stub's data has been reset. The open helper builds
 * MembershipCardDetailActivity with a group id and page title, then settles so the server's data
 * is shown. The receive tests capture the intent for MobileAuthReceiveCardHelperActivity, build
 * that helper from it by hand and, where needed, hand its result back to the detail screen.
 * CardApi is then queried to check whether a card was actually granted, while applyRules calls the
 * card service directly to check its result codes.
 */
package com.cysario.fly.membershipcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.membershipcard.detail.MembershipCardDetailActivity;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.CardApi;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MembershipCardDetailTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        // Logging out after the reset makes logged-out the starting state, so tests that need a
        // member log in themselves before opening a screen.
        MemberManager.getInstance().logout();
    }

    /**
     * groupId and pageTitle go in as intent extras. settle runs the main looper for about two
     * seconds, so the group's requests have answered before the caller reads any texts.
     */
    private MembershipCardDetailActivity open(int groupId, String title) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipCardDetailActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("pageTitle", title);
        MembershipCardDetailActivity activity = Robolectric.buildActivity(MembershipCardDetailActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** Opened as a deep link opens it: the seller, its offer and whether the member holds the card. */
    @Test
    public void showsTheGroupAndTheMembersCard() throws Exception {
        login("amy@example.com", "abc12345");
        // The assertions require that, for this member, group 101 shows the already-received label
        // and not the request label.
        List<String> shown = texts(open(101, "小巷咖啡").getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("會員享 9 折"));
        assertTrue(shown.contains("已領取熟客卡"));
        assertFalse(shown.contains("索取熟客卡"));
    }

    /** Receiving a card: the terms must be ticked and agreed first, then the server holds the card. */
    @Test
    public void receivesACardAfterTheTerms() throws Exception {
        login("amy@example.com", "abc12345");
        MembershipCardDetailActivity detail = open(102, "山城拉麵");
        detail.findViewById(R.id.btn_membershipcard_detail_receive).performClick();
        // The helper does not start on its own here. Its request is captured so the helper can be
        // built from it, and the same request is kept for handing the result back later.
        ShadowActivity.IntentForResult request = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(MobileAuthReceiveCardHelperActivity.class.getName(), request.intent.getComponent().getClassName());

        MobileAuthReceiveCardHelperActivity helper = Robolectric.buildActivity(MobileAuthReceiveCardHelperActivity.class, request.intent).setup().get();
        settle();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertNotNull(terms);
        // The first OK press is made with the box unticked. It must only show the need-to-check
        // toast, and the CardApi check confirms no card was granted.
        terms.findViewById(R.id.ok).performClick();
        assertEquals(detail.getString(R.string.dialog_copyright_need_check_toast), ShadowToast.getTextOfLatestToast());
        assertFalse(CardApi.holds(1001, 102));

        ((CheckBox) terms.findViewById(R.id.check)).setChecked(true);
        terms.findViewById(R.id.ok).performClick();
        settle();
        // After the box is ticked, the OK press must store both the agreement and the card for
        // member 1001. It must also finish the helper with RESULT_OK and result_type 6.
        assertTrue(CardApi.hasAgreed(1001));
        assertTrue(CardApi.holds(1001, 102));
        assertEquals(Activity.RESULT_OK, shadowOf(helper).getResultCode());
        assertEquals(6, shadowOf(helper).getResultIntent().getIntExtra("result_type", 0));

        // The helper's result intent is handed to the detail screen as though the helper had
        // returned. The screen must then show the received label.
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(helper).getResultIntent());
        settle();
        assertTrue(texts(detail.getWindow().getDecorView()).contains("已領取熟客卡"));
    }

    /** Without a login the helper sends the member to the login screen first and receives nothing. */
    @Test
    public void receivingWithoutLoginOpensLogin() throws Exception {
        MembershipCardDetailActivity detail = open(102, "山城拉麵");
        detail.findViewById(R.id.btn_membershipcard_detail_receive).performClick();
        Intent helperIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        MobileAuthReceiveCardHelperActivity helper = Robolectric.buildActivity(MobileAuthReceiveCardHelperActivity.class, helperIntent).setup().get();
        // With no login, the helper starts LoginActivity for result, with request code 2, as soon
        // as it is set up; no click is needed.
        ShadowActivity.IntentForResult login = shadowOf(helper).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(2, login.requestCode);
        assertFalse(CardApi.holds(1001, 102));
    }

    /** A member without a bound phone who backs out of the phone check: the helper closes and receives nothing. */
    @Test
    public void receivingEndsWhenThePhoneCheckIsLeft() throws Exception {
        login("ben@example.com", "ben2468");
        MembershipCardDetailActivity detail = open(102, "山城拉麵");
        detail.findViewById(R.id.btn_membershipcard_detail_receive).performClick();
        Intent helperIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        MobileAuthReceiveCardHelperActivity helper = Robolectric.buildActivity(MobileAuthReceiveCardHelperActivity.class, helperIntent).setup().get();
        ShadowActivity.IntentForResult auth = shadowOf(helper).getNextStartedActivityForResult();
        // For this member the helper starts a check with request code 4. Returning RESULT_CANCELED
        // with no data must finish the helper and leave member 1002 without the card.
        assertEquals(4, auth.requestCode);
        shadowOf(helper).receiveResult(auth.intent, Activity.RESULT_CANCELED, null);
        assertTrue(helper.isFinishing());
        assertFalse(CardApi.holds(1002, 102));
    }

    /** The server's rules for receiving: login first, known groups only, a held card is not received twice. */
    @Test
    public void applyRules() throws Exception {
        // The codes are read in order as the member's state changes. The first is read before any
        // login, the second after login but before agreeing, and the third after agreement for the
        // unknown group 999. The last two come from group 102 and then from a list holding 101 and
        // 102.
        assertEquals(1100, apply("[102]").getCode());
        login("amy@example.com", "abc12345");
        assertEquals(5099, apply("[102]").getCode());
        ServiceRegistry.getInstance().membershipCardService.agreeMembershipCard("true").blockingGet();
        assertEquals(1001, apply("[999]").getCode());
        assertEquals(1000, apply("[102]").getCode());
        assertEquals(1031, apply("[101,102]").getCode());
    }

    /**
     * ids is an array text of group ids. body() is returned unchecked, so a response without a
     * body makes the caller's getCode throw NullPointerException.
     */
    private WebApiCmdResponse apply(String ids) {
        return ServiceRegistry.getInstance().membershipCardService.applyCardByGroupIdV2(ids).blockingGet().body();
    }
}
