/*
 * Concrete binding for login_forgot_password_layout, with no bound expressions. mapBindings
 * collects eight slots: the root LinearLayout in slot 0 and seven views found by id. The private
 * constructor sends those views to the base class in that class's parameter order. The dirty flag
 * only tracks whether a rebind is pending, and executeBindings clears it.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.teldebex.e7plife.R;

public class LoginForgotPasswordLayoutBinding extends LoginForgotPasswordLayoutBaseBinding {


    private final LinearLayout rootLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 1 to 7 are filled by id. Slot 0 is the tagged root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.tvForgotPasswordDescription, 1);
        sViewsWithIds.put(R.id.tvCSPhoneLink, 2);
        sViewsWithIds.put(R.id.etAccount, 3);
        sViewsWithIds.put(R.id.ivAccountIcon, 4);
        sViewsWithIds.put(R.id.ivDeleteIcon, 5);
        sViewsWithIds.put(R.id.tvErrorMsg, 6);
        sViewsWithIds.put(R.id.btnConfirmToSend, 7);
    }

    private long mDirtyFlags = -1L;
    
    public LoginForgotPasswordLayoutBinding(DataBindingComponent bindingComponent, View root) {
        // Eight slots cover indices 0 to 7.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));

    }
    private LoginForgotPasswordLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The cast order follows the base constructor, not the slot numbers. confirmButton is slot
        // 7, accountInput is slot 3, deleteIcon is slot 5 and csPhoneLink is slot 2.
        super(bindingComponent, root, 0
            ,(Button) bindings[7]
            ,(EditText) bindings[3]
            ,(ImageView) bindings[4]
            ,(ImageView) bindings[5]
            ,(TextView) bindings[2]
            ,(TextView) bindings[6]
            ,(TextView) bindings[1]
            );

        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's layout tag before setRootTag stores this binding there.
        this.rootLayout.setTag(null);

        setRootTag(root);
        // Starts with a pending rebind (flag 1). executeBindings sets it back to 0.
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
