/*
 * Binds the base_toolbar_activity view tree and does not bind any expressions. The public
 * constructor lets mapBindings collect four views into an array. The private constructor passes
 * the toolbar and container up to ToolbarActivityBaseBinding and keeps the drawer and content
 * layouts for itself. Because there is nothing to evaluate, mDirtyFlags only records whether a
 * rebind is pending, and executeBindings just clears it.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.teldebex.e7plife.R;

public class BaseToolbarActivityBinding extends ToolbarActivityBaseBinding  {

    private final RelativeLayout contentLayout;
    // views
    private final DrawerLayout drawerLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views found by id fill slots 2 and 3. Slots 0 and 1 hold the tagged drawer and content
     * layouts.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();


    static {
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.container, 3);
    }

    private long mDirtyFlags = -1L;

    public BaseToolbarActivityBinding(DataBindingComponent bindingComponent, View root) {
        // The 4 is the length of the bindings array, which covers slots 0 to 3.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));

    }
    private BaseToolbarActivityBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            ,(FrameLayout) bindings[3]
            ,(Toolbar) bindings[2]
            );


        this.drawerLayout = (DrawerLayout) bindings[0];
        // The binding tags on these two views are cleared once the views are captured. setRootTag
        // then attaches this binding to the root view.
        this.drawerLayout.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);

        setRootTag(root);
        // Sets the flag to 1 and schedules a rebind. The later executeBindings resets it to 0, and
        // hasPendingBindings returns false from then on.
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
