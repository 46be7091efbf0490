package com.teldebex.e7plife.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class AbstractLoginButtonsBinding extends ViewDataBinding {
    public final TextView btn17LifeLogin;
    public final TextView btn17LifeSignUp;

    /**
     * The logo image view is accepted so the subclass's positional call matches, but it is not
     * kept in a field.
     */
    protected AbstractLoginButtonsBinding(Object bindingComponent, View root,
            int localFieldCount, TextView bind, TextView btn17LifeSignUp, ImageView ivLogin17logo) {
        super(bindingComponent, root, localFieldCount);
        this.btn17LifeLogin = bind;
        this.btn17LifeSignUp = btn17LifeSignUp;
    }
}
