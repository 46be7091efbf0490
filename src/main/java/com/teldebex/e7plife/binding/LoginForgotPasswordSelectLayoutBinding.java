/*
 * Concrete binding for login_forgot_password_select_layout, with no bound expressions. mapBindings
 * collects thirteen slots: the root LinearLayout in slot 0 and twelve views found by id. The
 * private constructor casts the slots into the base class's parameters in that class's order. The
 * dirty flag only marks whether a rebind is pending.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teldebex.e7plife.R;

public class LoginForgotPasswordSelectLayoutBinding extends LoginForgotPasswordSelectLayoutBaseBinding {


    private final LinearLayout rootLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 1 to 12 are filled by id, in the order the rows appear. Slot 0 is the tagged root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvSelectDescription, 1);
        sViewsWithIds.put(R.id.rlEmailRadioItem, 2);
        sViewsWithIds.put(R.id.ivEmailIcon, 3);
        sViewsWithIds.put(R.id.tvEmailTitle, 4);
        sViewsWithIds.put(R.id.tvEmailContent, 5);
        sViewsWithIds.put(R.id.ivEmailRadioIcon, 6);
        sViewsWithIds.put(R.id.rlPhoneRadioItem, 7);
        sViewsWithIds.put(R.id.ivPhoneIcon, 8);
        sViewsWithIds.put(R.id.tvPhoneTitle, 9);
        sViewsWithIds.put(R.id.tvPhoneContent, 10);
        sViewsWithIds.put(R.id.ivPhoneRadioIcon, 11);
        sViewsWithIds.put(R.id.btnConfirmToSend, 12);
    }

    private long mDirtyFlags = -1L;
    
    public LoginForgotPasswordSelectLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Thirteen slots cover indices 0 to 12.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));

    }
    private LoginForgotPasswordSelectLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot numbers here must match the puts above. For example, emailRadioIcon takes slot 6
        // (ivEmailRadioIcon) and phoneRadioItem takes slot 7 (rlPhoneRadioItem). A mismatch fails
        // the cast or wires the wrong view.
        super(bindingComponent, root, 0
            ,(Button) bindings[12]
            ,(ImageView) bindings[3]
            ,(ImageView) bindings[6]
            ,(ImageView) bindings[8]
            ,(ImageView) bindings[11]
            ,(RelativeLayout) bindings[2]
            ,(RelativeLayout) bindings[7]
            ,(TextView) bindings[5]
            ,(TextView) bindings[4]
            ,(TextView) bindings[10]
            ,(TextView) bindings[9]
            ,(TextView) bindings[1]
            );

        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag so that setRootTag can store this binding there.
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
            // Sets the flag to 2 rather than 1. Either value is nonzero, so hasPendingBindings
            // reports true until executeBindings writes 0.
            mDirtyFlags = 2;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
