package qrscanner.camera;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.cysario.fly.mlvision.camera.CameraSource;
import com.cysario.fly.mlvision.camera.FrameProcessor;

import java.io.IOException;

/**
 * The camera of the scanner screen: opens it on the preview surface and hands each preview frame to
 * the frame processor the decoder sets.
 */
public final class CameraManager {

    private final Context context;
    private CameraSource cameraSource;
    private FrameProcessor frameProcessor;
    private Rect framingRect;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return cameraSource != null;
    }

    public synchronized void openDriver(SurfaceHolder holder, int width, int height) throws IOException {
        if (cameraSource != null) return;
        // the framing square: five eighths of the shorter side, centred
        int side = Math.max(1, Math.min(width, height) * 5 / 8);
        framingRect = new Rect((width - side) / 2, (height - side) / 2, (width + side) / 2, (height + side) / 2);
        cameraSource = new CameraSource(context);
        if (frameProcessor != null) cameraSource.setFrameProcessor(frameProcessor);
    }

    /** Starts the preview: frames go to the processor from now on. */
    public synchronized void startPreview(FrameProcessor processor) {
        frameProcessor = processor;
        if (cameraSource != null) {
            cameraSource.setFrameProcessor(processor);
            cameraSource.start();
        }
    }

    public synchronized void stopPreview() {
        if (cameraSource != null) cameraSource.stop();
    }

    public synchronized void closeDriver() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }

    /** The square of the preview the viewfinder frames, or null before the camera opens. */
    public synchronized Rect getFrame() {
        return framingRect;
    }
}
