/*
 * Concrete binding for dialog_ship_history; it has no bound expressions. mapBindings fills a
 * seven-slot array from the root view. The private constructor casts those slots into the base
 * class's view fields and keeps the root RelativeLayout. The dirty flag is set to 1 by
 * invalidateAll and cleared by executeBindings, so hasPendingBindings is true only in between.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.teldebex.e7plife.R;

public class DialogShipHistoryBinding extends DialogShipHistoryBaseBinding {


    private final RelativeLayout rootLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * The values are slot indices 1 to 6 in the bindings array. Slot 0 is the tagged root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.view_bg, 1);
        sViewsWithIds.put(R.id.recyclerView, 2);
        sViewsWithIds.put(R.id.guideline2, 3);
        sViewsWithIds.put(R.id.guideline3, 4);
        sViewsWithIds.put(R.id.guideline4, 5);
        sViewsWithIds.put(R.id.guideline1, 6);
    }

    private long mDirtyFlags = -1L;
    
    public DialogShipHistoryBinding(DataBindingComponent bindingComponent, View root) {
        // The array length of 7 must cover the highest slot index, 6.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));

    }
    private DialogShipHistoryBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The argument order differs from the slot order. guideline1 comes from slot 6, and
        // guideline2 to guideline4 come from slots 3 to 5. Changing a put above means changing the
        // matching cast here.
        super(bindingComponent, root, 0
            ,(Guideline) bindings[6]
            ,(Guideline) bindings[3]
            ,(Guideline) bindings[4]
            ,(Guideline) bindings[5]
            ,(RecyclerView) bindings[2]
            ,(ConstraintLayout) bindings[1]
            );
        this.rootLayout = (RelativeLayout) bindings[0];
        // Clears the root's layout tag. setRootTag then replaces it with this binding.
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            mDirtyFlags = 0;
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
            mDirtyFlags = 1;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
