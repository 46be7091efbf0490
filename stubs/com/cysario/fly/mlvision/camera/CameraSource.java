package com.cysario.fly.mlvision.camera;

import android.content.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device camera (the scanner's CameraSource over android.hardware.Camera), which
 * the JVM host does not have. It does not make images: it hands its FrameProcessor, as an NV21
 * preview frame, the picture a test gives it with {@link #present(int[], int, int)}, or, when it
 * starts, the image file named by the system property {@code camera.image} (the start command).
 * A picture given while no camera runs waits for the next one that starts.
 */
public class CameraSource {

    private static final List<CameraSource> RUNNING = new ArrayList<>();
    private static byte[] waitingFrame;
    private static int waitingWidth;
    private static int waitingHeight;

    private FrameProcessor frameProcessor;
    private boolean started;

    public CameraSource(Context context) {
    }

    public void setFrameProcessor(FrameProcessor frameProcessor) {
        this.frameProcessor = frameProcessor;
    }

    public void start() {
        byte[] frame;
        int width;
        int height;
        synchronized (RUNNING) {
            if (started) return;
            started = true;
            RUNNING.add(this);
            if (waitingFrame == null) loadImageProperty();
            frame = waitingFrame;
            width = waitingWidth;
            height = waitingHeight;
            waitingFrame = null;
        }
        if (frame != null) deliver(frame, width, height);
    }

    public void stop() {
        synchronized (RUNNING) {
            started = false;
            RUNNING.remove(this);
        }
    }

    public void release() {
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
            frameProcessor = null;
        }
    }

    /** Shows the cameras one picture (ARGB pixels, row by row). */
    public static void present(int[] argb, int width, int height) {
        byte[] nv21 = toNv21(argb, width, height);
        List<CameraSource> targets;
        synchronized (RUNNING) {
            targets = new ArrayList<>(RUNNING);
            if (targets.isEmpty()) {
                waitingFrame = nv21;
                waitingWidth = width;
                waitingHeight = height;
            }
        }
        for (CameraSource source : targets) source.deliver(nv21, width, height);
    }

    /** Shows the cameras the picture of an image file (PNG, JPEG). */
    public static void present(File image) throws Exception {
        BufferedImage img = ImageIO.read(image);
        int w = img.getWidth();
        int h = img.getHeight();
        present(img.getRGB(0, 0, w, h, null, 0, w), w, h);
    }

    private void deliver(byte[] nv21, int width, int height) {
        FrameProcessor processor = frameProcessor;
        if (processor != null && started) {
            processor.process(ByteBuffer.wrap(nv21), new FrameMetadata(width, height, 0), null);
        }
    }

    private static void loadImageProperty() {
        String path = System.getProperty("camera.image");
        if (path == null || path.isEmpty()) return;
        try {
            BufferedImage img = ImageIO.read(new File(path));
            int w = img.getWidth();
            int h = img.getHeight();
            waitingFrame = toNv21(img.getRGB(0, 0, w, h, null, 0, w), w, h);
            waitingWidth = w;
            waitingHeight = h;
        } catch (Exception e) {
            System.err.println("camera.image: " + e);
        }
    }

    private static byte[] toNv21(int[] argb, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        for (int i = 0; i < width * height; i++) {
            int p = argb[i];
            int r = (p >> 16) & 0xff, g = (p >> 8) & 0xff, b = p & 0xff;
            out[i] = (byte) ((299 * r + 587 * g + 114 * b) / 1000);
        }
        for (int i = width * height; i < out.length; i++) out[i] = (byte) 128;
        return out;
    }
}
