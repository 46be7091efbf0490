/*
 * Concrete binding for the order write-off result layout, rooted at a ConstraintLayout. Its static
 * table assigns slots 1 to 24 to views by id. The constructor casts each slot to the type its
 * position in the base constructor requires. No model or expressions are bound, so rebinding only
 * resets a single dirty bit and no field change ever schedules work.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.teldebex.e7plife.R;

public class OrderWriteOffResultBinding extends com.teldebex.e7plife.binding.AbstractOrderWriteOffResultBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout has no included layouts, so the include table is null.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_order_write_off_back_to_detail, 1);
        sViewsWithIds.put(R.id.scroll_order_write_off, 2);
        sViewsWithIds.put(R.id.con_order_write_off_top_area, 3);
        sViewsWithIds.put(R.id.con_order_write_off_top_area_success, 4);
        sViewsWithIds.put(R.id.img_order_write_off_success_image, 5);
        sViewsWithIds.put(R.id.con_order_write_off_top_area_failed, 6);
        sViewsWithIds.put(R.id.img_order_write_off_failed_image, 7);
        sViewsWithIds.put(R.id.con_order_write_off_order_content, 8);
        sViewsWithIds.put(R.id.iv_order_write_off_result_main_image, 9);
        sViewsWithIds.put(R.id.tv_order_write_off_result_coupon_name, 10);
        sViewsWithIds.put(R.id.guideline11, 11);
        sViewsWithIds.put(R.id.con_order_write_off_description, 12);
        sViewsWithIds.put(R.id.con_order_write_off_description_success, 13);
        sViewsWithIds.put(R.id.txt_order_content_store_title, 14);
        sViewsWithIds.put(R.id.txt_order_content_store, 15);
        sViewsWithIds.put(R.id.txt_order_content_date_title, 16);
        sViewsWithIds.put(R.id.txt_order_content_date, 17);
        sViewsWithIds.put(R.id.constraintLayout2, 18);
        sViewsWithIds.put(R.id.txt_order_content_used_title, 19);
        sViewsWithIds.put(R.id.txt_order_content_used, 20);
        sViewsWithIds.put(R.id.guideline7, 21);
        sViewsWithIds.put(R.id.con_order_write_off_description_failed, 22);
        sViewsWithIds.put(R.id.txt_order_write_off_failed_tip, 23);
        sViewsWithIds.put(R.id.txt_order_write_off_debug_message, 24);
    }
    // views
    private final ConstraintLayout rootLayout;
    // state
    private long mDirtyFlags = -1L;

    public OrderWriteOffResultBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The 25-slot array must cover the highest mapped index, 24, plus slot 0 for the root.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 25, sIncludes,
                sViewsWithIds));
    }

    private OrderWriteOffResultBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's order, not slot order. Slot 12
        // (con_order_write_off_description) is second and slot 22
        // (con_order_write_off_description_failed) is third, so changing the id table means
        // changing these casts too.
        super(bindingComponent, root, 0
                , (Button) bindings[1]
                , (ConstraintLayout) bindings[12]
                , (ConstraintLayout) bindings[22]
                , (ConstraintLayout) bindings[13]
                , (ConstraintLayout) bindings[8]
                , (ConstraintLayout) bindings[3]
                , (ConstraintLayout) bindings[6]
                , (ConstraintLayout) bindings[4]
                , (ConstraintLayout) bindings[18]
                , (Guideline) bindings[11]
                , (Guideline) bindings[21]
                , (ImageView) bindings[7]
                , (ImageView) bindings[5]
                , (ImageView) bindings[9]
                , (ScrollView) bindings[2]
                , (TextView) bindings[10]
                , (TextView) bindings[17]
                , (TextView) bindings[16]
                , (TextView) bindings[15]
                , (TextView) bindings[14]
                , (TextView) bindings[20]
                , (TextView) bindings[19]
                , (TextView) bindings[24]
                , (TextView) bindings[23]
        );
        // Slot 0 is the root ConstraintLayout; its tag is cleared once mapping is done.
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Links the root view to this binding, so the library can find the binding from the view
        // later.
        this.setRootTag(root);
        // Sets the single dirty bit and requests the first binding pass.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Nothing is bound, so the pass only clears the flags.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, because the flag starts as all
        // bits and invalidateAll keeps it nonzero.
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
            // Bit 0x1 is the only flag this binding uses.
            mDirtyFlags = 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero local fields there is nothing to observe, so no change ever requests a rebind.
        return false;
    }

}
