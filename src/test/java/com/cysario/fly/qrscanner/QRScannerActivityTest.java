package com.cysario.fly.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.compatibility.coupon.CouponContentActivity;
import com.cysario.fly.compatibility.coupon.CouponContentDescriptionActivity;
import com.cysario.fly.compatibility.coupon.CouponContentStoreInfoActivity;
import com.cysario.fly.compatibility.coupon.CouponContentStoreListActivity;
import com.cysario.fly.compatibility.coupon.CouponGalleryActivity;
import com.cysario.fly.membershipcard.CardTestSupport;
import com.cysario.fly.mlvision.camera.CameraSource;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    /** The scanner as the home screen's scanner action opens it, with the preview surface the system makes. */
    private static ActivityController<QRScannerActivity> openScanner() throws Exception {
        CardTestSupport.startServer();
        FlyApp.getInstance().init(false); // as the screen before (a FlyBaseActivity) leaves the app
        ActivityController<QRScannerActivity> screen = Robolectric.buildActivity(QRScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class)).setup();
        SurfaceView preview = screen.get().findViewById(R.id.preview_view);
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
        return screen;
    }

    private static void show(String code) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        int[] argb = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) argb[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        CameraSource.present(argb, m.getWidth(), m.getHeight());
        CardTestSupport.settle();
    }

    /**
     * The camera (the stand-in, handed the picture) sees an unknown code, then a voucher code of the app's host: the voucher
     * opens with what the server holds of it, and its extId is kept; its seller's description, stores (list, then one) and
     * pictures open.
     */
    @Test
    public void aScannedVoucherOpensIt() throws Exception {
        ActivityController<QRScannerActivity> screen = openScanner();
        QRScannerActivity scanner = screen.get();
        try {
            show("hello"); // an unknown code first: the scanner goes on decoding
            show("https://" + Config.getAppHost() + "/voucher?vourcherid=321&extId=ext-77");

            Intent next = shadowOf(scanner).getNextStartedActivity();
            assertEquals(CouponContentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(321, next.getIntExtra("vourcherid", 0));
            assertEquals("ext-77", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("PREFS_EXTID", null));

            CouponContentActivity page = Robolectric.buildActivity(CouponContentActivity.class, next).setup().get();
            CardTestSupport.settle();
            String shown = CardTestSupport.texts(page.getWindow().getDecorView()).toString();
            assertTrue(shown, shown.contains("晴日咖啡") && shown.contains("全品項飲品九折") && shown.contains("2027/12/31"));
            page.findViewById(R.id.btn_coupon_content_description).performClick();
            assertTrue(CardTestSupport.texts(follow(page, CouponContentDescriptionActivity.class).getWindow().getDecorView()).contains("巷弄裡的自家烘焙咖啡館，豆子每週新鮮烘焙。"));
            page.findViewById(R.id.btn_coupon_content_store).performClick();
            Activity stores = follow(page, CouponContentStoreListActivity.class);
            assertTrue(CardTestSupport.texts(stores.getWindow().getDecorView()).contains("晴日咖啡 大安店"));
            ((android.widget.ListView) stores.findViewById(R.id.lsv_coupon_content_store_list)).performItemClick(null, 1, 1);
            assertTrue(CardTestSupport.texts(follow(stores, CouponContentStoreInfoActivity.class).getWindow().getDecorView()).contains("台北市大安區復興南路一段 200 號"));
            assertTrue(shadowOf(page).getOptionsMenu().findItem(R.id.action_view_pic).isVisible());
            shadowOf(page).getOptionsMenu().performIdentifierAction(R.id.action_view_pic, 0);
            follow(page, CouponGalleryActivity.class);
        } finally {
            screen.pause(); // lets the (static) stand-in camera go
        }
    }

    /** A code of the app's host whose query is of no known type: the overlay comes back and the scanner goes on decoding. */
    @Test
    public void anUnknownTypeOnTheAppHostGoesOnScanning() throws Exception {
        ActivityController<QRScannerActivity> screen = openScanner();
        QRScannerActivity scanner = screen.get();
        try {
            show("https://" + Config.getAppHost() + "/event?name=spring");
            assertTrue(scanner.findViewById(R.id.viewfinder_view).isShown());
            show("https://" + Config.getAppHost() + "/voucher?vourcherid=321");
            assertEquals(CouponContentActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
        } finally {
            screen.pause();
        }
    }

    /** The screen the given one started, opened as the app opens it; it stays open. */
    private static Activity follow(Activity from, Class<? extends Activity> cls) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(cls, next).setup().get();
        assertFalse(a.isFinishing());
        return a;
    }
}
