package com.cysario.fly.qrscanner;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.compatibility.coupon.CouponContentActivity;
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
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QRScannerActivityTest {

    private static void show(String code) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 240, 240);
        int[] argb = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) argb[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
        CameraSource.present(argb, m.getWidth(), m.getHeight());
        CardTestSupport.settle();
    }

    /** The camera (the stand-in, handed the picture) sees an unknown code, then a voucher code of the app's host: the voucher opens and its extId is kept. */
    @Test
    public void aScannedVoucherOpensIt() throws Exception {
        FlyApp.getInstance().init(false); // as the screen before (a FlyBaseActivity) leaves the app
        // as the home screen's scanner action opens it
        ActivityController<QRScannerActivity> screen = Robolectric.buildActivity(QRScannerActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), QRScannerActivity.class)).setup();
        QRScannerActivity scanner = screen.get();
        try {
            SurfaceView preview = scanner.findViewById(R.id.preview_view);
            // the system makes the preview surface
            for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());

            show("hello"); // an unknown code first: the scanner goes on decoding
            show("https://" + Config.getAppHost() + "/voucher?vourcherid=321&extId=ext-77");

            Intent next = shadowOf(scanner).getNextStartedActivity();
            assertEquals(CouponContentActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(321, next.getIntExtra("vourcherid", 0));
            assertEquals("ext-77", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("PREFS_EXTID", null));
        } finally {
            screen.pause(); // lets the (static) stand-in camera go
        }
    }
}
