package com.cysario.fly.myrfcard;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the card's background is an ARGB_4444 picture, which legacy graphics cannot draw on
public class MyRFCardInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        login("amy@example.com", "abc12345");
    }

    /** Opened as the RF-card list and map open it: the member's card with its level and discount on screen, the seller's picture behind it; its
     *  store opens the store list, its pictures the image viewer, which shows them (the stub's green triangle). */
    @Test
    public void showsTheMembersCard() throws Exception {
        MyRFCardInfoActivity activity = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent(1001 * 1000 + 101)).setup().get();
        settle();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("會員卡 小巷咖啡"));
        assertTrue(shown.contains("普卡"));
        assertTrue(shown.contains("9折"));
        assertEquals(0xFF1565C0, middleColour(activity.findViewById(R.id.iv_origin)));
        assertTrue(activity.findViewById(R.id.txt_card_type).getGlobalVisibleRect(new Rect()));
        // the card's face shows first; its QR code waits behind it for a flip
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.rfcard_qrcode_view).getVisibility());

        ((ViewGroup) activity.findViewById(R.id.ll_stores_list_group)).getChildAt(0).performClick();
        assertEquals(RFCardsPreviewStoresActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.image_scroll_view_info)).getChildAt(0)).getChildAt(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(2, viewer.getStringArrayListExtra("images").size());
        ImageViewerActivity pictures = Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get();
        settle();
        ViewGroup pages = pictures.findViewById(R.id.view_pager);
        assertEquals(0xFF43A047, middleColour((ImageView) pages.getChildAt(0)));

        // a card page opened next, the seller's picture now held by the loader, shows its header too
        MyRFCardInfoActivity next = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent(1001 * 1000 + 101)).setup().get();
        settle();
        assertTrue(next.findViewById(R.id.iv_origin).getGlobalVisibleRect(new Rect()));
    }

    /** A card the member does not hold closes the screen without showing one. */
    @Test
    public void unknownCardClosesTheScreen() throws Exception {
        Intent intent = intent(1001 * 1000 + 103);
        MyRFCardInfoActivity activity = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent).setup().get();
        settle();
        assertTrue(activity.isFinishing());
    }

    private Intent intent(int userCardId) {
        Bundle bundle = new Bundle();
        bundle.putInt("userCardId", userCardId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRFCardInfoActivity.class);
        intent.putExtras(bundle);
        return intent;
    }
}
