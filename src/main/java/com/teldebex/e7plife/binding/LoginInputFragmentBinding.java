/*
 * Binds the account and password strings to their EditTexts in both directions. setAccount and
 * setPassword store a value, set a dirty bit (0x2 for account, 0x1 for password) and request a
 * rebind. executeBindings pushes only the flagged values into the views. On the first full bind
 * (bit 0x4), it also attaches text watchers. Those watchers call the same setters whenever the
 * user edits a field, so view and variable stay in step.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.teldebex.e7plife.R;

public class LoginInputFragmentBinding extends LoginInputFragmentBaseBinding {


    private final LinearLayout rootLayout;

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Slots 3 to 7 are filled by id. Slots 0 to 2 are the tagged root and the two EditTexts whose
     * text is bound.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.ivAccountIcon, 3);
        sViewsWithIds.put(R.id.ivDelete, 4);
        sViewsWithIds.put(R.id.viewDivider, 5);
        sViewsWithIds.put(R.id.ivPasswordIcon, 6);
        sViewsWithIds.put(R.id.ivPasswordMode, 7);
    }

    /**
     * The -1 is replaced with 0x4 by invalidateAll in the constructor, before any bind runs.
     */
    private long mDirtyFlags = -1L;
    
    public LoginInputFragmentBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));

    }
    private LoginInputFragmentBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The two EditTexts come from tagged slots 1 and 2. The other views come from the id
        // slots, passed in base-constructor order (slot 6 comes before 7, and 5 comes last).
        super(bindingComponent, root, 0
            ,(EditText) bindings[1]
            ,(EditText) bindings[2]
            ,(ImageView) bindings[3]
            ,(ImageView) bindings[4]
            ,(ImageView) bindings[6]
            ,(ImageView) bindings[7]
            ,(View) bindings[5]
            );

        // Clears the binding tags on the two bound EditTexts after they are captured, the same as
        // for the root below.
        this.accountInput.setTag(null);
        this.passwordInput.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void setAccount(String account) {
        this.account = account;
        synchronized(this) {
            // Bit 0x2 marks the account text for the next executeBindings. OR-ing it in keeps any
            // bits already pending.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setPassword(String password) {
        this.password = password;
        synchronized(this) {
            // Bit 0x1 marks the password text. It combines with the other bits, so several changes
            // collapse into one rebind.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and cleared under the lock. A setter called while the views are
        // being updated sets new bits and causes another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String pwdCalc = password;
        java.lang.String accCalc = account;

        // Password text is written when bit 0x1 or 0x4 is set. For example, after setPassword
        // alone the flags are 0x1: 0x1 & 0x6 is 0, so the account is skipped; 0x1 & 0x4 is 0, so
        // no watchers are attached; 0x1 & 0x5 is 1, so the password is set.
        long passwordDirtyFlags = 0x5L & dirtyFlags;
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.accountInput, accCalc);
        }
        if ((dirtyFlags & 0x4L) != 0) {
            // first full bind: attach the two-way text listeners
            TextViewBindingAdapter.setTextWatcher(this.accountInput, null, null, null, accountInputandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.passwordInput, null, null, null, passwordInputandroidTextAttrChanged);
        }
        if (passwordDirtyFlags != 0) {
            TextViewBindingAdapter.setText(this.passwordInput, pwdCalc);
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
            // 0x4 makes the next executeBindings write both texts and attach the watchers, because
            // the masks 0x6 and 0x5 both include 0x4.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }



    /**
     * Runs when the account EditText's text changes. It reads the current text as a string and
     * passes it to setAccount, which flags 0x2 and schedules a rebind.
     */
    private InverseBindingListener accountInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String accountInputandroidTextString = TextViewBindingAdapter.getTextString(accountInput);

            String currentAccount = account;
            if (LoginInputFragmentBinding.this != null) {
                LoginInputFragmentBinding.this.setAccount(accountInputandroidTextString);
            }
        }
    };
    /**
     * Does the same for the password field. The text goes through setPassword, which flags 0x1 and
     * schedules a rebind.
     */
    private InverseBindingListener passwordInputandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            String passwordInputandroidTextString = TextViewBindingAdapter.getTextString(passwordInput);

            String currentPassword = password;
            if (LoginInputFragmentBinding.this != null) {
                LoginInputFragmentBinding.this.setPassword(passwordInputandroidTextString);
            }
        }
    };
}
