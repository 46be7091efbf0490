/*
 * Concrete binding for the login screen's linear layout, which holds an included
 * login_input_fragment plus login, sign-up, social-login and forgot-password views found by id. It
 * binds both ways between an AccountLoginViewModel and the include. executeBindings reads the view
 * model's email and password LiveData, observes them, and pushes their values into the include's
 * account and password. Two inverse listeners copy edits made in the include back into that
 * LiveData. The dirty bits pick what reruns: 0x1 for password LiveData, 0x2 for the include, 0x4
 * for email LiveData, 0x8 for a new view model, and 0x10 for full invalidation.
 */
package com.teldebex.e7plife.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cysario.fly.member.login.dialog.AccountLoginViewModel;
import com.teldebex.e7plife.R;

public class LoginFragmentBinding extends com.teldebex.e7plife.binding.LoginMainFragmentBaseBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // There are fourteen slots: 0 is the root, 1 is the included input binding, and 2 to 13
        // are the views listed by id below.
        sIncludes = new ViewDataBinding.IncludedLayouts(14);
        sIncludes.setIncludes(0, new String[]{"login_input_fragment"}, new int[]{1}, new int[]{
                R.layout.login_input_fragment});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn17lifeLogin, 2);
        sViewsWithIds.put(R.id.btn17LifeSignUp, 3);
        sViewsWithIds.put(R.id.view_back_line, 4);
        sViewsWithIds.put(R.id.tv_login_by_other, 5);
        sViewsWithIds.put(R.id.ll_button_group, 6);
        sViewsWithIds.put(R.id.btnLine, 7);
        sViewsWithIds.put(R.id.text_line, 8);
        sViewsWithIds.put(R.id.btnFacebook, 9);
        sViewsWithIds.put(R.id.text_facebook, 10);
        sViewsWithIds.put(R.id.btnPayez, 11);
        sViewsWithIds.put(R.id.text_payez, 12);
        sViewsWithIds.put(R.id.tvForgotPassword, 13);
    }

    // views
    private final LinearLayout mRootLayout;
    // listeners
    private androidx.databinding.InverseBindingListener usernameObserver;
    private androidx.databinding.InverseBindingListener passwordObserver;
    /**
     * Inverse listener for the account field. When the include reports an edit, it reads
     * getAccount() and stores the result in viewModel.email. If the view model or its email
     * LiveData is null, the edit is dropped.
     */
    private ViewDataBinding.PropertyChangedInverseListener usernameCallback = new ViewDataBinding.PropertyChangedInverseListener(1) {
        @Override
        public void onChange() {
            // Inverse of viewModel.email.getValue()
            String inverseEmailGet = inputLayout.getAccount();
            // viewModel != null
            int viewModelJavaLangObjectNull = 0;
            // viewModel
            AccountLoginViewModel viewModel = LoginFragmentBinding.this.viewModel;
            // viewModel.email
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail = null;

            viewModelJavaLangObjectNull = ((viewModel) != (null)) ? 1 : 0;
            if (viewModelJavaLangObjectNull != 0) {
                // viewModel.email.setValue(inverseEmailGet)
                viewModelEmail = viewModel.getEmail();

                viewModelJavaLangObjectNull = ((viewModelEmail) != (null)) ? 1 : 0;
                if (viewModelJavaLangObjectNull != 0) {
                    viewModelEmail.setValue((inverseEmailGet));
                }
            }
        }
    };

    /**
     * Same flow for the password field: getPassword() from the include is written to
     * viewModel.password, and it is skipped when the view model or that LiveData is null.
     */
    private ViewDataBinding.PropertyChangedInverseListener passwordCallback = new ViewDataBinding.PropertyChangedInverseListener(3) {
        @Override
        public void onChange() {
            // Inverse of viewModel.password.getValue()
            String inversePasswordGet = inputLayout.getPassword();
            // viewModel != null
            int viewModelJavaLangObjectNull = 0;
            // viewModel
            AccountLoginViewModel viewModel = LoginFragmentBinding.this.viewModel;
            // viewModel.password
            androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;

            viewModelJavaLangObjectNull = ((viewModel) != (null)) ? 1 : 0;
            if (viewModelJavaLangObjectNull != 0) {
                // viewModel.password.setValue(inversePasswordGet)
                viewModelPassword = viewModel.getPassword();

                viewModelJavaLangObjectNull = ((viewModelPassword) != (null)) ? 1 : 0;
                if (viewModelJavaLangObjectNull != 0) {
                    viewModelPassword.setValue((inversePasswordGet));
                }
            }
        }
    };
    // state
    private long mDirtyFlags = -1L;

    public LoginFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // The root is mapped once into a 14-slot array, and the private constructor casts each
        // slot to the type its position requires. For example, slot 3 (id btn17LifeSignUp) is
        // passed first and slot 2 (id btn17lifeLogin) second.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 14, sIncludes,
                sViewsWithIds));
    }

    private LoginFragmentBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Three local fields are reserved, matching ids 0 to 2 in onFieldChange.
        super(bindingComponent, root, 3
                , (TextView) bindings[3]
                , (TextView) bindings[2]
                , (ImageButton) bindings[9]
                , (ImageButton) bindings[7]
                , (ImageButton) bindings[11]
                , (com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding) bindings[1]
                , (ConstraintLayout) bindings[6]
                , (TextView) bindings[10]
                , (TextView) bindings[8]
                , (TextView) bindings[12]
                , (TextView) bindings[13]
                , (TextView) bindings[5]
                , (View) bindings[4]
        );
        this.setContainedBinding(inputLayout);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.setRootTag(root);
        // Full invalidation makes the first pass install both inverse listeners and push both
        // values.
        invalidateAll();
    }

    @Override
    public void setLifecycleOwner(androidx.lifecycle.LifecycleOwner lifecycle_owner) {
        super.setLifecycleOwner(lifecycle_owner);
        this.inputLayout.setLifecycleOwner(lifecycle_owner);
    }

    @Override
    public void setViewModel(AccountLoginViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 0x8 is in both the 0x19 password mask and the 0x1c email mask, so a new view
            // model refetches and re-registers both LiveData.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // dirty flag
        long dirtyFlags;
        // Flags are snapshotted and cleared under the lock, so changes that arrive during the pass
        // are kept for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // viewmodel data
        String viewModelPasswordGet = "";
        // viewmodel data
        String viewModelEmailGet = "";
        // viewModel
        AccountLoginViewModel viewModel = this.viewModel;
        // viewModel.password.getValue()
        java.lang.String viewModelPasswordGetValue = null;
        // viewModel.password
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelPassword = null;
        // viewModel.email.getValue()
        java.lang.String viewModelEmailGetValue = null;
        // viewModel.email
        androidx.lifecycle.MutableLiveData<java.lang.String> viewModelEmail = null;

        // Data Get
        if ((dirtyFlags & 0x1dL) != 0) {


            // 0x19 is 0x10 | 0x8 | 0x1, so the password is read again on full invalidation, on a
            // new view model, or on a change in the password LiveData.
            if ((dirtyFlags & 0x19L) != 0) {
                // viewModel.password
                viewModelPassword = ((viewModel) != (null)) ? viewModel.getPassword() : null;
                // Slot 0 observes the password LiveData, and changes come back through
                // onFieldChange as local field 0. Passing null when there is no view model drops
                // any earlier observation in that slot.
                this.updateLiveDataRegistration(0, viewModelPassword);


                if (viewModelPassword != null) {
                    // read viewModel.password.getValue()
                    viewModelPasswordGetValue = viewModelPassword.getValue();
                }
                // If the view model or its LiveData is null, this is null rather than the empty
                // default, and setPassword receives null.
                viewModelPasswordGet = viewModelPasswordGetValue;
            }
            // 0x1c is 0x10 | 0x8 | 0x4, so the email is read again on full invalidation, on a new
            // view model, or on an email LiveData change reported on slot 2.
            if ((dirtyFlags & 0x1cL) != 0) {
                // viewModel.email
                viewModelEmail = ((viewModel) != (null)) ? viewModel.getEmail() : null;
                this.updateLiveDataRegistration(2, viewModelEmail);
                if (viewModelEmail != null) {
                    // read viewModel.email.getValue()
                    viewModelEmailGetValue = viewModelEmail.getValue();
                }
                viewModelEmailGet = viewModelEmailGetValue;
            }
        }
        // Data set
        if ((dirtyFlags & 0x1cL) != 0) {

            this.inputLayout.setAccount(viewModelEmailGet);
        }
        // Only full invalidation (0x10) installs the inverse listeners; the previous listener
        // objects are passed in so the library can swap the old for the new.
        if ((dirtyFlags & 0x10L) != 0) {

            ViewDataBinding.setBindingInverseListener(this.inputLayout, usernameObserver, usernameCallback);
            ViewDataBinding.setBindingInverseListener(this.inputLayout, passwordObserver, passwordCallback);
        }
        // Bit 0x2 from the include is in neither push mask, so a change in the include alone only
        // keeps hasPendingBindings true until this pass clears it.
        if ((dirtyFlags & 0x19L) != 0) {

            this.inputLayout.setPassword(viewModelPasswordGet);
        }
        // Observer callback register
        if ((dirtyFlags & 0x10L) != 0) {

            // Recorded after installation, so the next full invalidation passes these as the old
            // listeners.
            usernameObserver = usernameCallback;
            passwordObserver = passwordCallback;
        }

        // Runs the include's pending bindings at once, so the account and password set above reach
        // its views in the same pass.
        ViewDataBinding.executeBindingsOn(this.inputLayout);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (inputLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, because 0x10 alone already selects every read, push and
            // listener step.
            mDirtyFlags = 0x10L;
        }
        inputLayout.invalidateAll();

        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Local field 0 holds the password LiveData registered in executeBindings; a value
                // change sets bit 0x1.
                return onAccountChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
            case 1:
                // Local field 1 goes to the include handler, which sets bit 0x2; local field 2
                // holds the email LiveData and sets bit 0x4.
                return onLoginInputChanged((com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding) object, fieldId);
            case 2:
                return onConfirmChanged((androidx.lifecycle.MutableLiveData<java.lang.String>) object, fieldId);
        }
        return false;
    }

    private boolean onAccountChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelEmail, int fieldId) {
        // Only field id 0 marks the binding dirty; any other id returns false, so no rebind
        // follows.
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

    private boolean onLoginInputChanged(com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding boundInputLayout, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onConfirmChanged(androidx.lifecycle.MutableLiveData<java.lang.String> ViewModelPassword, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

}
