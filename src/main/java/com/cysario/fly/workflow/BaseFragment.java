/*
 * Runs a QR scanning page on top of ProgressFragment. onViewCreated finds the preview inside the
 * inflated scanner layout, onResume attaches a fresh CameraSource whose frame processor is the
 * inner QrCodeProcessor, and onPause releases it. Frames are decoded only while the scanning flag
 * is set. A hit clears the flag and posts the text to the main thread for handleScanResult, and
 * resumeScanning sets the flag again.
 */
package com.cysario.fly.workflow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mlvision.camera.CameraSource;
import com.cysario.fly.mlvision.camera.CameraSourcePreview;
import com.cysario.fly.mlvision.camera.FrameMetadata;
import com.cysario.fly.mlvision.camera.FrameProcessor;
import com.cysario.fly.mlvision.camera.GraphicOverlay;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.teldebex.e7plife.binding.AbstractQrScannerBinding;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * A page that scans QR codes with the camera (the QR scanner, the merchant write-off): it runs the
 * camera in its CameraSourcePreview while shown, decodes each frame with ZXing and hands the first
 * code found to handleScanResult. Scanning then pauses until the page calls resumeScanning.
 */
public class BaseFragment extends ProgressFragment {

    /**
     * Frames are processed off the main thread, so results are posted through this handler before
     * handleScanResult runs.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraSourcePreview preview;
    /**
     * Volatile because the frame thread clears it while the main thread sets it again through
     * resumeScanning.
     */
    private volatile boolean scanning = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return AbstractQrScannerBinding.inflate(inflater, container, false).getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Searched once per view; if the layout has no CameraSourcePreview, onResume and onPause
        // do nothing.
        preview = findPreview(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preview != null) {
            // A new camera source is built on every resume because onPause releases the previous
            // one through the preview.
            CameraSource cameraSource = new CameraSource(getActivity());
            cameraSource.setFrameProcessor(new QrCodeProcessor());
            preview.start(cameraSource);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (preview != null) preview.release();
    }

    /** What the page does with a scanned code; scanning stays paused until resumeScanning. */
    public void handleScanResult(String scannerResult) {
        // The base page resumes at once, so an override that does not call resumeScanning leaves
        // scanning stopped.
        resumeScanning();
    }

    public void resumeScanning() {
        scanning = true;
    }

    /**
     * Depth-first search, the view itself included, that returns the first CameraSourcePreview it
     * finds.
     */
    private static CameraSourcePreview findPreview(View view) {
        if (view instanceof CameraSourcePreview) return (CameraSourcePreview) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CameraSourcePreview found = findPreview(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Reads QR codes from the luminance plane of each NV21 preview frame. */
    private class QrCodeProcessor implements FrameProcessor {
        private final MultiFormatReader reader = new MultiFormatReader();

        QrCodeProcessor() {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // Restricting the reader to QR codes keeps it from trying every other format on each
            // frame.
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            reader.setHints(hints);
        }

        @Override
        public void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay) {
            if (!scanning) return;
            try {
                // The bytes are copied out of the buffer, which advances its position; the source
                // below reads only the first w*h bytes, the luminance plane.
                byte[] frame = new byte[data.remaining()];
                data.get(frame);
                int w = frameMetadata.getWidth();
                int h = frameMetadata.getHeight();
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, w, h, 0, 0, w, h, false);
                final Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                // Cleared before posting, so frames that arrive while the result waits for the
                // main thread are skipped.
                scanning = false;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached by the time the posted task runs.
                        if (isAdded()) handleScanResult(result.getText());
                    }
                });
            } catch (NotFoundException notFound) {
                // no code in this frame
            } catch (Exception e) {
                LogUtils.logException(e);
            } finally {
                // Clears the state that decodeWithState keeps in the reader, so each frame starts
                // fresh.
                reader.reset();
            }
        }

        @Override
        public void stop() {
            // holds nothing beyond the reader
        }
    }
}
