package com.cysario.fly.qrscanner.view;

import android.os.Handler;

import qrscanner.camera.CameraManager;
import com.google.zxing.Result;

/**
 * A screen that scans with a CaptureHandler: it holds the viewfinder and the camera and is told
 * what was decoded.
 */
public interface CaptureHost {
    ViewfinderView getViewfinderView();

    Handler getHandler();

    CameraManager getCameraManager();

    void handleDecode(Result result);

    void drawViewfinder();
}
