/*
 * Robolectric tests for the QR-code page of a membership card, run against the card stub server
 * through shared card helpers. setUp starts the stub and logs a member in. open() launches
 * MyQRCodeActivity for a card group and settles its network work. The first test reads the token
 * the stub issued, then fires the stub's store-scan and store-complete events in turn and checks
 * how the page responds to each. The second test opens a card the member does not hold.
 */
package com.cysario.fly.myqrcode;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.CardApi;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyQRCodeActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        login("amy@example.com", "abc12345");
    }

    /**
     * The group id is the only extra the page reads; settle waits for its first server round trip.
     */
    private MyQRCodeActivity open(int groupId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyQRCodeActivity.class);
        intent.putExtra("MyQRCodeActivity.groupId", groupId);
        MyQRCodeActivity activity = Robolectric.buildActivity(MyQRCodeActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The card's code shows and is polled until the store scans it; terms first, then the success page with its
     *  curations' pictures (the stub's purple bar). */
    @Test
    public void codeIsPolledUntilTheStoreEndsTheTransaction() throws Exception {
        MyQRCodeActivity activity = open(101);
        // The stub records the last token it handed out for id 1001; a token means the page asked
        // for a code.
        String token = CardApi.lastToken(1001);
        assertNotNull(token);
        List<String> shown = texts(activity.getWindow().getDecorView());
        // A six-digit text on screen is taken as the displayed code.
        assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("[0-9]{6}")));
        // No store name shows before any store has scanned the code.
        assertFalse(shown.contains("小巷咖啡 信義店"));

        CardApi.storeScans(token, "小巷咖啡 信義店");
        settle();
        // A scan brings up the terms dialog first, with its confirm and cancel buttons.
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(texts(terms.getWindow().getDecorView()).containsAll(List.of("確定", "取消")));
        ((CheckBox) terms.findViewById(R.id.check)).setChecked(true);
        terms.findViewById(R.id.ok).performClick();
        settle();
        // The stub has recorded the agreement, and the page now names the scanning store.
        assertTrue(CardApi.hasAgreed(1001));
        assertTrue(texts(activity.getWindow().getDecorView()).contains("小巷咖啡 信義店"));

        CardApi.storeCompletes(token, "美式咖啡", 90);
        settle();
        // Completing the transaction swaps the page's container to the success fragment.
        assertEquals(QrcodeSuccessFragment.class,
                activity.getSupportFragmentManager().findFragmentById(activity.getContainerId()).getClass());
        // A second settle lets the success fragment load its own data and pictures after it is
        // attached.
        settle();
        assertTrue(texts(activity.getWindow().getDecorView()).toString(), texts(activity.getWindow().getDecorView()).contains("12件商品"));
        // The middle pixel of the curation picture is the stub image's purple, so the picture was
        // really loaded and drawn.
        assertEquals(0xFF8E24AA, middleColour(activity.findViewById(R.id.img_curation_inster_img)));
    }

    /** A card the member does not hold gets no code, and the page offers to try again. */
    @Test
    public void cardNotHeldShowsRetry() throws Exception {
        MyQRCodeActivity activity = open(103);
        // No token was issued for a card group the member does not hold.
        assertEquals(null, CardApi.lastToken(1001));
        assertTrue(activity.findViewById(R.id.tv_reload).isShown());
    }
}
