/*
 * Runs a camera QR scanner inside a themed fragment page and turns each decoded result into an
 * Intent to launch. The camera opens in onResume, either right away when a preview surface already
 * exists or later from surfaceCreated, and it is torn down in onPause; the hasSurface flag links
 * these paths. CaptureHandler reaches the fragment's view, camera and handler through the
 * resultCallback object, and reports decoded results back through handleResult. A tab on the same
 * layout swaps this page for the user's own QR code page.
 */
package com.cysario.fly.qrscanner;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.UrlIntentUtil;
import com.cysario.fly.myqrcode.MyQRCodeCodeFragment;
import com.cysario.fly.qrscanner.view.ScannerCallback;
import com.cysario.fly.qrscanner.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.teldebex.e7plife.R;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;

import qrscanner.camera.CameraManager;

public class QRCodeScannerFragment extends BaseVuFragment {

    /**
     * True between surfaceCreated and surfaceDestroyed; it decides whether onResume can open the
     * camera at once or must wait for the surface callback.
     */
    private boolean hasSurface;
    private CameraManager cameraManager;
    /**
     * Last positive measured size of the camera container, passed to openDriver; it stays 0 until
     * a layout pass has measured the container.
     */
    private int previewWidth;
    private int previewHeight;
    private CaptureHandler captureHandler;
    private String characterSet;
    private Toast toast;
    private LinearLayout blackViewLayout;
    private RelativeLayout bodyLayout;
    private TableRow tabRow;
    private TextView qrCodeTab;
    private TextView scannerTab;
    private FrameLayout cameraContainer;
    private SurfaceView previewView;
    private ViewfinderView viewfinderView;
    private LinearLayout blackView;
    private TextView scanText;
    private TextView scanHintText;

    private Collection<BarcodeFormat> decodeFormats;
    private Map<DecodeHintType, ?> decodeHints;

    /**
     * The theme is stored so that onCreateView can inflate the layout with a themed inflater.
     */
    public static QRCodeScannerFragment newInstance(int theme) {
        QRCodeScannerFragment fragment = new QRCodeScannerFragment();
        fragment.setPageTheme(theme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LayoutInflater themeInflater = createThemedInflater(getActivity(), getPageTheme());
        View rootView = themeInflater.inflate(R.layout.myqrcode_scanner_fragment, container, false);

        setRootView(rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bodyLayout = (RelativeLayout) view.findViewById(R.id.sv_order_detail_body);
        tabRow = (TableRow) view.findViewById(R.id.tr_tab);
        qrCodeTab = (TextView) view.findViewById(R.id.tv_myqrcode_qrcode);
        scannerTab = (TextView) view.findViewById(R.id.tv_myqrcode_scanner);
        cameraContainer = (FrameLayout) view.findViewById(R.id.fml_qrscanner_cameraview);
        previewView = (SurfaceView) view.findViewById(R.id.preview_view);
        viewfinderView = (ViewfinderView) view.findViewById(R.id.viewfinder_view);
        blackView = (LinearLayout) view.findViewById(R.id.llv_qrscanner_black_view);
        scanText = (TextView) view.findViewById(R.id.txt_qrscanner_text);

        // Replaces this page with the QR code page without adding a back-stack entry, passing on
        // the same theme and loading state.
        qrCodeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyQRCodeCodeFragment frag = MyQRCodeCodeFragment.newInstance(
                        -1, QRCodeScannerFragment.this.getPageTheme());
                frag.setLoadingState(getLoadingState());
                FragmentNavigator.replaceFragmentNoHistory(getActivity(), getLoadingState(), frag);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // A new CameraManager is created on every resume, because onPause closes the driver of the
        // previous one.
        cameraManager = new CameraManager(this.getActivity().getApplication());

        cameraContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Layout passes can report a zero size before the container is laid out, so only
                // positive sizes overwrite the stored preview dimensions.
                if(cameraContainer.getMeasuredHeight() > 0 && cameraContainer.getMeasuredWidth() > 0) {
                    previewHeight = cameraContainer.getMeasuredHeight();
                    previewWidth = cameraContainer.getMeasuredWidth();
                }
            }
        });

        viewfinderView.setCameraManager(cameraManager);
        setupBlackView();

        SurfaceHolder surfaceHolder = previewView.getHolder();
        // When the surface survived the pause, no new surfaceCreated call will come, so the camera
        // is opened directly here.
        if (hasSurface)
            initCamera2(surfaceHolder);
        else
            surfaceHolder.addCallback(surfaceCallback);
        super.onResume();
    }

    @Override
    public void onPause() {
        // The handler is stopped before the driver is closed so that it cannot use the camera
        // after it is released; it is nulled so getHandler reports no handler while paused.
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        cameraManager.closeDriver();

        // The callback is only registered when onResume found no surface, so it is only removed in
        // that case.
        if (!hasSurface)
            previewView.getHolder().removeCallback(surfaceCallback);

        super.onPause();
    }

    private void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null)
            throw new IllegalStateException("No SurfaceHolder provided");

        // Guards against opening twice, for example when surfaceCreated arrives after onResume has
        // already opened the camera.
        if (cameraManager.isOpen()) {
            ErrorLogger.logDebug("initCamera() while already open -- late SurfaceView callback?");
            return;
        }

        try {
            // Note the argument order: height first, then width.
            cameraManager.openDriver(surfaceHolder, previewHeight, previewWidth);
            captureHandler = new CaptureHandler(resultCallback, decodeFormats, decodeHints, characterSet, cameraManager);
        } catch (IOException ioe) {
            // On failure the error is only logged and captureHandler stays null, so no decoding
            // runs until the next resume.
            ErrorLogger.logException(ioe);
        } catch (RuntimeException e) {
            ErrorLogger.logExceptionWithMessage(e, "Unexpected error initializing camera", new Object[0]);
        }
    }

    private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (holder == null)
                ErrorLogger.logAndRecordMessage("*** WARNING *** surfaceCreated() gave us a null surface!");

            // The flag is set before initCamera2 so that a repeated surfaceCreated does not try a
            // second initialization.
            if (!hasSurface) {
                hasSurface = true;
                initCamera2(holder);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            try {
                // Size changes can arrive before the camera is opened or after it is closed; in
                // those cases there is nothing to reconfigure.
                if(cameraManager == null || cameraManager.getCamera() == null)
                    return;
                cameraManager.setCameraDisplay(getActivity(), cameraManager.getFramingRect(), cameraManager.getCamera());
            } catch(Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // Clearing the flag makes the next onResume wait for surfaceCreated before it opens
            // the camera.
            hasSurface = false;

        }
    };

    private ScannerCallback resultCallback = new ScannerCallback() {

        @Override
        public ViewfinderView getViewfinderView() {
            return viewfinderView;
        }

        @Override
        public Handler getHandler() {
            // Returns null while the fragment is paused or when camera initialization failed.
            return captureHandler;
        }

        @Override
        public CameraManager getCameraManager() {
            return cameraManager;
        }

        @Override
        public void handleResult(i rawResult) {
            String uri = rawResult.toString();
            viewfinderView.setVisibility(View.GONE);
            Intent intent = UrlIntentUtil.resolveIntent(getActivity(), uri, true, true);
            // Falls back to the in-app WebViewActivity only when no Intent was resolved and the
            // text is a URL; the URL is passed under both the "url" and "external_url" extras.
            if (intent == null && UrlIntentUtil.isUrl(uri)) {
                intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", uri);
                intent.putExtra("is_external", true);
                intent.putExtra("external_url", uri);
            }

            if (intent != null) {

                // The hosting activity is finished before the resolved Intent is started, so the
                // scanner does not stay on the back stack.
                getActivity().finish();
                startActivity(intent);
            } else {
                // For unsupported content, the user gets a toast, the bottom bar layout is
                // reapplied, and the preview restarts so scanning continues.
                showToast(getString(R.string.qrscanner_unsupport));
                setupBlackView();
                captureHandler.restartPreview();
            }

        }

        @Override
        public void drawViewfinder() {
            viewfinderView.drawViewfinder();
            viewfinderView.setVisibility(View.VISIBLE);
        }

        @Override
        public SharedPreferences getSharedPreferences() {
            return PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
    };

    private void setupBlackView() {
        int displayHeight = this.getResources().getDisplayMetrics().heightPixels;
        // The bottom bar takes a tenth of the screen height, and its text is padded down by a
        // third of that; for example, a 1920 px display gives a 192 px bar with 64 px top padding.
        int blackViewHeight= displayHeight/10;

        blackViewLayout = (LinearLayout) findView(R.id.llv_qrscanner_black_view);
        scanHintText = (TextView) findView(R.id.txt_qrscanner_text);
        scanHintText.setPadding(0, blackViewHeight / 3, 0, 0);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, blackViewHeight);
        lp.gravity = Gravity.BOTTOM;
        blackViewLayout.setLayoutParams(lp);
    }

    private void showToast(String message) {
        // Any toast still showing is cancelled first, so repeated messages replace each other
        // instead of queueing.
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }
}
