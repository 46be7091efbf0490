package com.cysario.fly.app.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Barcode pictures for the older coupon screens, fitted to the window width, drawn by
 * BarcodeGenerator (EAN-13 for 13-character data, CODE_39 otherwise). Gives null when the data
 * cannot be encoded.
 */
public final class BarcodeUtil {

    private BarcodeUtil() {
    }

    /** A coupon's sequence number as one barcode. */
    public static Bitmap createSequenceBarcode(String data, Activity activity) {
        return create(data, activity);
    }

    /** One of the three codes of a three-stage (Fami) coupon. */
    public static Bitmap createThreeStageBarcode(String data, Activity activity) {
        return create(data, activity);
    }

    /** A square QR code of the given side in pixels. */
    public static Bitmap createQrCode(String data, int size) {
        try {
            return BarcodeGenerator.createQrCode(data, size);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    private static Bitmap create(String data, Activity activity) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            return BarcodeGenerator.createBarcode(data, metrics.widthPixels, metrics.widthPixels / 4);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }
}
