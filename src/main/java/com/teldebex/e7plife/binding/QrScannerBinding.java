/*
 * Concrete binding for the QR scanner layout, rooted at a RelativeLayout that also serves as the
 * base class's rlMyQrCodeRoot. The camera preview sits in slot 1 without an id entry, and the tab
 * row and text views are found by id in slots 2 to 6. Nothing is bound, so a rebind only clears
 * one dirty bit.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.cysario.fly.mlvision.camera.CameraSourcePreview;
import com.teldebex.e7plife.R;

public class QrScannerBinding extends com.teldebex.e7plife.binding.AbstractQrScannerBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 has no id entry here; the camera preview in that slot is located by its tag,
        // which the constructor clears afterwards.
        sViewsWithIds.put(R.id.tr_tab, 2);
        sViewsWithIds.put(R.id.tv_myqrcode_qrcode, 3);
        sViewsWithIds.put(R.id.tv_myqrcode_scanner, 4);
        sViewsWithIds.put(R.id.llv_qrscanner_black_view, 5);
        sViewsWithIds.put(R.id.txt_qrscanner_text, 6);
    }
    // state
    private long mDirtyFlags = -1L;

    public QrScannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There are seven slots: the root at 0, the camera preview at 1, and the five id-mapped
        // views at 2 to 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes,
                sViewsWithIds));
    }

    private QrScannerBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (CameraSourcePreview) bindings[1]
                , (LinearLayout) bindings[5]
                , (RelativeLayout) bindings[0]
                , (TableRow) bindings[2]
                , (TextView) bindings[3]
                , (TextView) bindings[4]
                , (TextView) bindings[6]
        );
        // Both tagged views, the preview and the root, have their tags cleared once mapping is
        // done.
        this.cameraSourcePreview.setTag(null);
        this.rlMyQrCodeRoot.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A single bit, cleared by the next executeBindings.
            mDirtyFlags = 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
