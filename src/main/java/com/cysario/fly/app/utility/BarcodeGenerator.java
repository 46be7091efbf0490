/*
 * Renders barcodes and QR codes as Android Bitmaps with ZXing. Each public method picks a pixel
 * size from display density, screen width or given window dimensions and passes it to
 * encodeBitmap. encodeBitmap has MultiFormatWriter build a BitMatrix, paints the set modules black
 * on a transparent ARGB_8888 bitmap and turns CODE_39 output by 180 degrees. Encoding errors from
 * ZXing, such as content the chosen format cannot hold, propagate to the caller.
 */
package com.cysario.fly.app.utility;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;
import java.util.Map;

public class BarcodeGenerator {

  /**
   * Returns null without reading the display when key is null or is not all digits after trimming.
   * Otherwise it sizes the EAN-13 from the activity's default display metrics.
   */
  public static Bitmap createEan13Bitmap(String key, Activity activity) throws Exception {
    Bitmap encodedBitmap = null;

    if (key != null && key.trim().matches("[0-9]+")) {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      encodedBitmap = createEan13Bitmap(key, metrics);
    }
    return encodedBitmap;
  }

  public static Bitmap createEan13Bitmap(String key, DisplayMetrics metrics) throws Exception {
    Bitmap encodedBitmap = null;

    if (key != null && key.trim().matches("[0-9]+")) {
      int width = 200;
      int height = 100;
      // The base size is 200 by 100 pixels at 160 dpi, scaled by densityDpi / 160. At 480 dpi the
      // factor is 3.0, giving 600 by 300.
      if (metrics.densityDpi != 160) {
        float scalePixels = ((float) metrics.densityDpi / 160.0f);
        width = (int) (200.0f * scalePixels);
        height = (int) (100.0f * scalePixels);
      }
      encodedBitmap = encodeBitmap(key, com.google.zxing.BarcodeFormat.EAN_13, width, height);
    }
    return encodedBitmap;
  }

  public static Bitmap createQrCode(String data, Activity activity) throws Exception {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width;
    // The side is 350 pixels at 240 dpi and scales linearly otherwise: 480 dpi gives 700, and 160
    // dpi gives 233 after truncation.
    if (metrics.densityDpi == 240) {
      width = 350;
    } else {
      width = (int) (350.0f * ((float) metrics.densityDpi / 240.0f));
    }
    return encodeBitmap(data, BarcodeFormat.QR_CODE, width);
  }

  /**
   * Exactly 13 characters become EAN-13 at a 2:1 width-to-height ratio, and anything else becomes
   * CODE_39 at 6:1. If the width would exceed windowWidth, it is clamped and the height is derived
   * from it. With a 1080 by 400 window, EAN-13 gets 800 by 400, while CODE_39 wants 2400, is
   * clamped to 1080 and gets 180 high.
   */
  public static Bitmap createBarcode(String data, int windowWidth, int windowHeight) throws Exception {
    if (data.length() == 13) {
      int width = windowHeight * 2;
      int height;
      if (width > windowWidth) {
        width = windowWidth;
        height = (int) (((float) windowWidth) / 2.0f);
      } else {
        height = windowHeight;
      }
      return encodeBitmap(data, com.google.zxing.BarcodeFormat.EAN_13, width, height);
    } else {
      int width = windowHeight * 6;
      int height;
      if (width > windowWidth) {
          width = windowWidth;
          height = (int) (((float) windowWidth) / 6.0f);
      } else {
          height = windowHeight;
      }
      return encodeBitmap(data, com.google.zxing.BarcodeFormat.CODE_39, width, height);
    }
  }

  /**
   * One size gives a square, two give width then height, and none returns null. Level H is the
   * highest QR error correction level.
   */
  private static Bitmap encodeBitmap(String data, BarcodeFormat format, Integer... sizes) throws Exception {
    final Map<EncodeHintType, Object> hints = new Hashtable<>();
    hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
    int width, height;
    if (sizes == null || sizes.length == 0) {
      return null;
    } else if (sizes.length == 1) {
      width = sizes[0];
      height = sizes[0];
    } else {
      width = sizes[0];
      height = sizes[1];
    }
    BitMatrix matrix = new MultiFormatWriter().encode(data.trim(), format, width, height, hints);
    // ZXing can return a matrix larger than requested when the content needs more modules, so the
    // bitmap takes the matrix's size rather than the arguments.
    width = matrix.getWidth();
    height = matrix.getHeight();
    // Unset entries stay 0, which in ARGB_8888 is fully transparent, so only the bars and modules
    // are drawn.
    int[] pixels = new int[width * height];
    for (int y = 0; y < height; y++) {
      for (int x = 0; x < width; x++) {
        if (matrix.get(x, y))
          pixels[y * width + x] = Color.BLACK;
      }
    }

    Bitmap bt = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bt.setPixels(pixels, 0, width, 0, 0, width, height);

    if (format == BarcodeFormat.CODE_39) {
      Matrix rotateMatrix = new Matrix();
      rotateMatrix.postRotate(180f);
      return Bitmap.createBitmap(bt, 0, 0, bt.getWidth(), bt.getHeight(), rotateMatrix, true);

    } else {
      return bt;
    }
  }

  public static Bitmap createQrCode(String key, int windowWidth) throws Exception {
    return encodeBitmap(key, com.google.zxing.BarcodeFormat.QR_CODE, windowWidth);
  }

  public static Bitmap createCode128(String key,  Activity activity) throws Exception {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return createCode128(key, metrics);
  }

  public static Bitmap createCode128(String key,  DisplayMetrics metrics) throws Exception {
    // Height is widthPixels / 360 * 60, rounded. Width is half the screen, capped at 768 from 1535
    // pixels up. A 1080-pixel screen gives 540 by 180, and a 1600-pixel screen gives 768 by 267.
    float displayParameter = ((float) metrics.widthPixels / 360.0f);
    int width;
    if (metrics.widthPixels >= 1535){
      width = 768;
    } else {
      width = metrics.widthPixels / 2;
    }
    int height = Math.round(displayParameter * 60.0f);
    return encodeBitmap(key, BarcodeFormat.CODE_128, width, height);
  }

  public static Bitmap createCode128Wide(String key,  DisplayMetrics metrics) throws Exception {
    float displayParameter = ((float) metrics.widthPixels / 360.0f);
    // The width is one and a half screen widths, so wider than the display: 1080 pixels gives 1620
    // by 180.
    int width = (int) Math.round(metrics.widthPixels * 1.5);
    int height = Math.round(displayParameter * 60.0f);
    return encodeBitmap(key, BarcodeFormat.CODE_128, width, height);
  }

  public static Bitmap createCode39(String key, Activity activity) throws Exception {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return createCode39(key, metrics);
  }

  public static Bitmap createCode39(String key, DisplayMetrics metrics) throws Exception {
    float displayParameter = ((float) metrics.widthPixels / 360.0f);
    int width;
    // Width steps through fixed sizes: 1535 and up gives 1535, 1200 to 1534 gives 1250, 800 to
    // 1199 gives 1000, and smaller gives 600. A 1080-pixel screen yields 1000 by 180.
    if (metrics.widthPixels >= 1535){
      width = 1535;
    } else if (metrics.widthPixels < 1535 && metrics.widthPixels >= 1200){
      width = 1250;
    } else if (metrics.widthPixels < 1200 && metrics.widthPixels >= 800){
      width = 1000;
    } else {
      width = 600;
    }
    int height = Math.round(displayParameter * 60.0f);
    return encodeBitmap(key, BarcodeFormat.CODE_39, width, height);
  }

  /**
   * Uses the same scaling as createQrCode with a 200-pixel base, so 480 dpi gives 400.
   */
  public static Bitmap createQrCodeSmall(String data, Activity activity) throws Exception {
    DisplayMetrics metrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    int width;
    if (metrics.densityDpi == 240) {
      width = 200;
    } else {
      width = (int) (200.0f * ((float) metrics.densityDpi / 240.0f));
    }
    return encodeBitmap(data, BarcodeFormat.QR_CODE, width);
  }

}
