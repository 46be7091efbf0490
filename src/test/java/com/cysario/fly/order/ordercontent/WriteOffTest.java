package com.cysario.fly.order.ordercontent;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.mlvision.camera.CameraSource;
import com.cysario.fly.order.OrderTests;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teldebex.e7plife.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.OrderApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The merchant write-off: the order's coupons are used at a store by scanning the store's QR code. */
@RunWith(RobolectricTestRunner.class)
public class WriteOffTest {

    private ActivityController<OrderContentActivity> screen;
    private OrderContentActivity activity;

    @Before
    public void setUp() throws Exception {
        OrderTests.startAsAmy();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen = Robolectric.buildActivity(OrderContentActivity.class, OrderTests.intent().putExtra("orders_guid", OrderTests.AMY_COUPONS)
                .setClass(RuntimeEnvironment.getApplication(), OrderContentActivity.class)).setup();
        activity = screen.get();
        CardTestSupport.settle();
        OrderTests.tap(activity.findViewById(R.id.btn1));
    }

    /** Leaves the screen: its scanner lets the (stand-in, static) camera go, so no frame reaches it from the next test. */
    @After
    public void tearDown() {
        screen.pause();
    }

    /** The camera sees a QR code (the stand-in camera is handed its picture). */
    private static void cameraSees(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        int[] argb = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) argb[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        CameraSource.present(argb, m.getWidth(), m.getHeight());
        CardTestSupport.settle();
    }

    private static int coupons(int usedType) {
        int n = 0;
        for (JsonElement c : OrderApi.order(OrderTests.AMY_COUPONS).getAsJsonArray("CouponList"))
            if (c.getAsJsonObject().get("CouponUsedType").getAsInt() == usedType) n++;
        return n;
    }

    private void scanAndConfirm(String code) throws Exception {
        OrderTests.tap(activity.findViewById(R.id.btn_order_write_open_scanner));
        cameraSees("https://localhost:18443/App/Open?code=" + code);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CardTestSupport.settle();
    }

    /** Two coupons chosen and the store's code scanned: the server holds them used, the result names the store. */
    @Test
    public void scanningTheStoreCodeUsesTheChosenCoupons() throws Exception {
        OrderTests.tap(activity.findViewById(R.id.image_order_write_add_count));
        scanAndConfirm("ST001");
        assertEquals(2, coupons(6));
        assertEquals(1, coupons(1));
        assertTrue(OrderTests.texts(activity).contains("小巷咖啡 信義店"));
        View store = activity.findViewById(R.id.txt_order_content_store);
        assertTrue(activity.findViewById(R.id.txt_order_content_date).getTop() >= store.getBottom()); // rows not drawn over each other
        assertTrue(((TextView) activity.findViewById(R.id.txt_order_content_store_title)).length() > 0);
    }

    /** A code of no store is refused: nothing is used and the failure result shows. */
    @Test
    public void anUnknownStoreCodeUsesNothing() throws Exception {
        scanAndConfirm("ZZ999");
        assertEquals(3, coupons(1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.con_order_write_off_top_area_failed).getVisibility());
        assertTrue(((TextView) activity.findViewById(R.id.txt_order_write_off_failed_tip)).length() > 0);
    }

    /** A QR code that is not a store code of this site is not taken: no confirmation, scanning goes on. */
    @Test
    public void aForeignQrCodeIsNotTaken() throws Exception {
        OrderTests.tap(activity.findViewById(R.id.btn_order_write_open_scanner));
        cameraSees("https://example.com/App/Open?code=ST001");
        assertEquals(activity.getString(R.string.qrscanner_unsupport), ShadowToast.getTextOfLatestToast());
        assertEquals(3, coupons(1));
    }
}
