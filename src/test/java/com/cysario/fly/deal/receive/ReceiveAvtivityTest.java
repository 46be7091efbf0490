package com.cysario.fly.deal.receive;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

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

import static com.cysario.fly.deal.DealTestSupport.appStarted;
import static com.cysario.fly.deal.DealTestSupport.login;
import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Receiving a card group's card, opened as the RF-card screens open it (extra "GroupId"). */
@RunWith(RobolectricTestRunner.class)
public class ReceiveAvtivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        CardApi.reset();
    }

    /** The group's card, the seller's picture behind it and the store show; asking for the card goes through the consent dialog and is kept. */
    @Test
    public void memberAgreesAndReceivesTheCard() throws Exception {
        appStarted();
        login("amy@example.com", "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveAvtivity.class).putExtra("GroupId", 102);
        ReceiveAvtivity activity = Robolectric.buildActivity(ReceiveAvtivity.class, intent).setup().visible().get();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("山城拉麵 中山店"));
        assertEquals(0xFF1565C0, middleColour(activity.findViewById(R.id.iv_origin))); // the seller's picture, the stub's blue circle
        assertFalse(CardApi.holds(1001, 102));

        activity.findViewById(R.id.btn_receive_get_card).performClick();
        settle();
        Dialog consent = ShadowDialog.getLatestDialog();
        assertEquals("取消", ((TextView) consent.findViewById(R.id.btn_intimate_info_cancel)).getText().toString());
        consent.findViewById(R.id.btn_intimate_info_confirm).performClick();
        settle();
        assertTrue(CardApi.holds(1001, 102));
        assertTrue(activity.isFinishing());
    }

    /** The upgrade table shows a higher level's discount as the shop writes it: 0.85 is 85折. */
    @Test
    public void upgradeTableShowsTheDiscount() throws Exception {
        appStarted();
        login("amy@example.com", "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveAvtivity.class).putExtra("GroupId", 101);
        ReceiveAvtivity activity = Robolectric.buildActivity(ReceiveAvtivity.class, intent).setup().visible().get();
        settle();
        activity.findViewById(R.id.llv_receive_how_to_upgrade).performClick();
        settle();
        Dialog table = ShadowDialog.getLatestDialog();
        assertEquals("85折", ((TextView) table.findViewById(R.id.payment)).getText().toString());
    }
}
