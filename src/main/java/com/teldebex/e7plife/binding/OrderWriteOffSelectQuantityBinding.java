/*
 * Concrete binding for the quantity selection layout, rooted at a ScrollView. A static id table
 * places 21 views in slots 1 to 21. The constructor casts each slot to the type its position in
 * the base constructor needs. No model or expressions are bound, so rebinding only clears one
 * dirty bit and field changes never schedule work.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.cysario.fly.app.image.SquareImageView;
import com.teldebex.e7plife.R;

public class OrderWriteOffSelectQuantityBinding extends AbstractOrderWriteOffSelectQuantityBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;
    static {
        // This layout has no included layouts, so there is no include table.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot numbers follow this table, not the order of the layout. Each one must match the
        // cast at the same index in the private constructor.
        sViewsWithIds.put(R.id.btn_order_write_open_scanner, 1);
        sViewsWithIds.put(R.id.shadow_top_image, 2);
        sViewsWithIds.put(R.id.image_order_write_reduce_count, 3);
        sViewsWithIds.put(R.id.image_order_write_add_count, 4);
        sViewsWithIds.put(R.id.tv_order_write_off_title, 5);
        sViewsWithIds.put(R.id.tv_order_write_off_buy_day, 6);
        sViewsWithIds.put(R.id.tv_order_write_off_available_time, 7);
        sViewsWithIds.put(R.id.tv_order_write_off_available_time_value, 8);
        sViewsWithIds.put(R.id.tv_order_write_select_please, 9);
        sViewsWithIds.put(R.id.tv_order_write_select_now_have, 10);
        sViewsWithIds.put(R.id.tv_order_write_select_count, 11);
        sViewsWithIds.put(R.id.tv_order_write_select_unit, 12);
        sViewsWithIds.put(R.id.tv_order_write_select_number, 13);
        sViewsWithIds.put(R.id.tv_order_write_tip, 14);
        sViewsWithIds.put(R.id.tv_order_write_off_show_coupon_code, 15);
        sViewsWithIds.put(R.id.barrier_7, 16);
        sViewsWithIds.put(R.id.guideline8, 17);
        sViewsWithIds.put(R.id.guideline9, 18);
        sViewsWithIds.put(R.id.guideline5, 19);
        sViewsWithIds.put(R.id.guideline6, 20);
        sViewsWithIds.put(R.id.iv_orderdetail_main, 21);
    }
    // views
    private final ScrollView rootScrollView;
    // state
    private long mDirtyFlags = -1L;

    public OrderWriteOffSelectQuantityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // There are 22 slots: the root at 0, up to the highest mapped index, 21, which holds the
        // main square image.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 22, sIncludes,
                sViewsWithIds));
    }

    private OrderWriteOffSelectQuantityBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the base constructor's parameter order. Slot 16 (barrier_7) comes first
        // and slot 1 (the scanner button) second, and slots 19, 20, 17 and 18 fill guideline5,
        // guideline6, guideline8 and guideline9.
        super(bindingComponent, root, 0
                , (Barrier) bindings[16]
                , (Button) bindings[1]
                , (Guideline) bindings[19]
                , (Guideline) bindings[20]
                , (Guideline) bindings[17]
                , (Guideline) bindings[18]
                , (ImageView) bindings[4]
                , (ImageView) bindings[3]
                , (SquareImageView) bindings[21]
                , (ImageView) bindings[2]
                , (TextView) bindings[7]
                , (TextView) bindings[8]
                , (TextView) bindings[6]
                , (TextView) bindings[15]
                , (TextView) bindings[5]
                , (TextView) bindings[11]
                , (TextView) bindings[10]
                , (TextView) bindings[13]
                , (TextView) bindings[9]
                , (TextView) bindings[12]
                , (TextView) bindings[14]
        );
        // Slot 0 is the root ScrollView. Its tag is cleared after mapping, and setRootTag links
        // the root to this binding.
        this.rootScrollView = (ScrollView) bindings[0];
        this.rootScrollView.setTag(null);
        this.setRootTag(root);
        // Schedules the first pass, which only clears the dirty bit.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // No views take bound values, so the pass only resets the flags.
            mDirtyFlags = 0L;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Reports pending from construction until the first pass, because both the -1 initial
        // value and invalidateAll leave the flags nonzero.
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
            mDirtyFlags = 0x1L;
        }
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Zero local fields are registered, so there are no changes to react to.
        return false;
    }

}
