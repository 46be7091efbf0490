/*
 * Runs ZXing decoding on camera preview frames and reports the first hit to the scanning screen.
 * The constructor merges the caller's hints with the wanted formats and character set. It then
 * starts the preview with itself as frame processor, so frames arrive through process. A volatile
 * decoding flag gates every frame: a found code clears it and posts the result to the main looper,
 * restartPreview sets it again, and stop or quitSynchronously clear it.
 */
package com.cysario.fly.qrscanner;

import android.os.Handler;
import android.os.Looper;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mlvision.camera.FrameMetadata;
import com.cysario.fly.mlvision.camera.FrameProcessor;
import com.cysario.fly.mlvision.camera.GraphicOverlay;
import qrscanner.camera.CameraManager;
import com.cysario.fly.qrscanner.view.CaptureHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decodes the scanner's preview frames with ZXing and hands the first code found to the host, on
 * the main thread; decoding then waits until restartPreview.
 */
final class CaptureHandler extends Handler implements FrameProcessor {

    private final CaptureHost host;
    private final CameraManager cameraManager;
    private final MultiFormatReader reader = new MultiFormatReader();
    /**
     * process reads this and the other methods write it; volatile so a change made on one thread
     * is seen on the other.
     */
    private volatile boolean decoding = true;

    CaptureHandler(CaptureHost host, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> baseHints,
                   String characterSet, CameraManager cameraManager) {
        // Bound to the main looper, so posted results run on the UI thread whatever thread
        // decodes.
        super(Looper.getMainLooper());
        this.host = host;
        this.cameraManager = cameraManager;
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (baseHints != null) hints.putAll(baseHints);
        // An empty or null format set adds nothing here, leaving any formats from baseHints in
        // place.
        if (decodeFormats != null && !decodeFormats.isEmpty()) hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        reader.setHints(hints);
        // The preview starts only after the reader has its hints, so no frame is decoded without
        // them.
        cameraManager.startPreview(this);
        host.drawViewfinder();
    }

    @Override
    public void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
        if (!decoding) return;
        try {
            // Copies the remaining bytes out, since PlanarYUVLuminanceSource takes an array; the
            // first w*h bytes are read as luminance over the full frame.
            byte[] frame = new byte[data.remaining()];
            data.get(frame);
            int w = frameMetadata.getWidth();
            int h = frameMetadata.getHeight();
            final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(frame, w, h, 0, 0, w, h, false))));
            // Cleared before posting so later frames are skipped while the host handles this
            // result.
            decoding = false;
            post(new Runnable() {
                @Override
                public void run() {
                    host.handleDecode(result);
                }
            });
        } catch (NotFoundException notFound) {
            // no code in this frame
        } catch (Exception e) {
            LogUtils.logException(e);
        } finally {
            // Reset after every attempt, found or not, so no reader state carries from one frame
            // to the next.
            reader.reset();
        }
    }

    @Override
    public void stop() {
        decoding = false;
    }

    /** Decodes again, after an unrecognised code. */
    void restartPreview() {
        decoding = true;
        host.drawViewfinder();
    }

    /** Stops decoding and the preview; pending results are dropped. */
    void quitSynchronously() {
        decoding = false;
        cameraManager.stopPreview();
        // Drops any handleDecode still queued, so no result reaches the host after quitting.
        removeCallbacksAndMessages(null);
    }
}
