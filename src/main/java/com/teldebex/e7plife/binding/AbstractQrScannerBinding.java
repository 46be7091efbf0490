/*
 * Abstract base binding for a QR code screen with a camera preview, inflated from
 * myqrcode_scanner_fragment. It exposes the preview, the root relative layout and one tab text
 * view.
 */
package com.teldebex.e7plife.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.cysario.fly.mlvision.camera.CameraSourcePreview;
import com.teldebex.e7plife.R;

public abstract class AbstractQrScannerBinding extends ViewDataBinding {
    public final CameraSourcePreview cameraSourcePreview;
    public final RelativeLayout rlMyQrCodeRoot;
    public final TextView tvMyQrcodeQrcode;


    /**
     * The black overlay layout, the tab row, the scanner tab text and the hint text are accepted
     * in positional order but not kept.
     */
    protected AbstractQrScannerBinding(Object bindingComponent, View root,
            int localFieldCount, CameraSourcePreview cameraSourcePreview,
            LinearLayout lleQrScanBlackView, RelativeLayout rlMyQrCodeRoot, TableRow trTab,
            TextView tvMyQrcodeQrcode, TextView tvMyqrcodeScanner, TextView txtQrScannerText) {
        super(bindingComponent, root, localFieldCount);
        this.cameraSourcePreview = cameraSourcePreview;
        this.rlMyQrCodeRoot = rlMyQrCodeRoot;
        this.tvMyQrcodeQrcode = tvMyQrcodeQrcode;
    }

    public static AbstractQrScannerBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot) {
        // Uses the default component from DataBindingUtil, so callers need not supply one.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    public static AbstractQrScannerBinding inflate(LayoutInflater inflater,
            ViewGroup root, boolean attachToRoot, Object component) {
        // Inflates the layout resource and returns the binding the library maps to it, attached to
        // root only when attachToRoot is true.
        return ViewDataBinding.inflateInternal(inflater, R.layout.myqrcode_scanner_fragment, root, attachToRoot, component);
    }
}
