/*
 * Concrete binding for a linear layout that holds the login button and an included
 * login_input_fragment. It builds its views once from the static include and id tables and
 * registers the included binding as a child. It has no expressions of its own, so a rebind only
 * clears its dirty flags and then runs the included binding's pending work. Lifecycle owner,
 * invalidation and pending checks are all passed on to the included input layout.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

import com.cysario.fly.member.login.payeasy.PayEasyLoginViewModel;
import com.teldebex.e7plife.R;

public class LoginButtonBinding extends com.teldebex.e7plife.binding.AbstractLoginButtonBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;
    static {
        // There are three slots: 0 is the root layout, 1 is the included input binding, and 2 is
        // the login button, found by id.
        sIncludes = new ViewDataBinding.IncludedLayouts(3);
        sIncludes.setIncludes(0, new String[]{"login_input_fragment"}, new int[]{1}, new int[]{
                R.layout.login_input_fragment});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btnLogin, 2);
    }
    // views
    private final LinearLayout mRootLayout;

    // state
    private long mDirtyFlags = -1L;

    public LoginButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes,
                sViewsWithIds));
    }

    private LoginButtonBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1
                , (Button) bindings[2]
                , (com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding) bindings[1]
        );
        // Makes the include a child, so its rebind requests go through this binding.
        setContainedBinding(this.inputLayout);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycle_owner) {
        super.setLifecycleOwner(lifecycle_owner);
        // Passes the same owner on, so the include observes LiveData with it.
        inputLayout.setLifecycleOwner(lifecycle_owner);
    }

    @Override
    public void setViewModel(PayEasyLoginViewModel Viewmodel) {
    }

    @Override
    protected void executeBindings() {
        // Flags are cleared under the lock before the include runs, so a change flagged during the
        // run leaves this binding pending again.
        synchronized (this) {
            this.mDirtyFlags = 0L;
        }
        ViewDataBinding.executeBindingsOn(this.inputLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A pending change inside the include also counts as pending here.
        if (inputLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial all-bits value with one bit, then invalidates the include as
            // well before scheduling a single rebind.
            mDirtyFlags = 0x4L;
        }
        this.inputLayout.invalidateAll();
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 is the only one; its field id 0 sets bit 0x1, and every other id
                // returns false, so no rebind is scheduled.
                return onLoginInputChanged((com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding) object, fieldId);
        }
        return false;
    }

    private boolean onLoginInputChanged(com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding boundInputLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

}
