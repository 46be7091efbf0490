package com.cysario.fly.myrfcard;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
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

    /** A finger pulls the card's header down: the seller's picture grows and its blur fades; let go, both are back
     *  as they were. */
    @Test
    public void aPulledHeaderGoesBackOnRelease() throws Exception {
        MyRFCardInfoActivity activity = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent(1001 * 1000 + 101)).setup().get();
        settle();
        View picture = activity.findViewById(R.id.iv_origin), blur = activity.findViewById(R.id.iv_blur);
        int height = picture.getLayoutParams().height;
        int[] at = new int[2];
        activity.findViewById(R.id.scroll_layout).getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 100, at[1] + 10, 0));
        for (int i = 1; i <= 5; i++) activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, at[0] + 100, at[1] + 10 + i * 40, 0));
        assertTrue(picture.getLayoutParams().height > height);
        assertTrue(blur.getAlpha() < 1f);
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, at[0] + 100, at[1] + 210, 0));
        settle();
        assertEquals(height, picture.getLayoutParams().height);
        assertEquals(1f, blur.getAlpha(), 0f);
    }

    /** A full-card picture twice as wide as the card covers the card, its sides cut off, with no grey band above or below it. */
    @Test
    public void aWideFullCardPictureCoversTheCard() throws Exception {
        MyRFCardInfoActivity activity = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent(1001 * 1000 + 101)).setup().get();
        settle();
        RFCardsCardBackgroundView card = activity.findViewById(R.id.rfcard_card_view).findViewById(R.id.card_background);
        Bitmap face = ((BitmapDrawable) card.getDrawable()).getBitmap();
        Bitmap wide = Bitmap.createBitmap(face.getWidth() * 2, face.getHeight(), Bitmap.Config.ARGB_8888);
        wide.eraseColor(0xFF3366CC);
        card.setKACardDataAndDraw(wide);
        face = ((BitmapDrawable) card.getDrawable()).getBitmap();
        assertEquals(0xFF3366CC, face.getPixel(face.getWidth() / 2, face.getHeight() / 10));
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
