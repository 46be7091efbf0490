/*
 * Abstract base for a login layout binding that exposes the login button and the included
 * input-field binding as final fields, and leaves setting a PayEasyLoginViewModel to subclasses.
 */
package com.teldebex.e7plife.binding;

import android.view.View;
import android.widget.Button;

import androidx.databinding.ViewDataBinding;

import com.cysario.fly.member.login.payeasy.PayEasyLoginViewModel;

public abstract class AbstractLoginButtonBinding extends ViewDataBinding {
    public final Button btnLogin;
    public final com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding inputLayout;

    protected AbstractLoginButtonBinding(Object bindingComponent, View root,
            int localFieldCount, Button btnLogin,
            com.teldebex.e7plife.binding.LoginInputFragmentBaseBinding inputLayout) {
        super(bindingComponent, root, localFieldCount);
        this.btnLogin = btnLogin;
        this.inputLayout = inputLayout;
    }

    /**
     * Subclasses decide whether the view model is kept; the override in LoginButtonBinding does
     * nothing with it.
     */
    public abstract void setViewModel(PayEasyLoginViewModel payEasyLoginViewModel);
}
