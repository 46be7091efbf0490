/*
 * Base type for the login main screen. It exposes the title and subtitle, three image buttons, a
 * link text and the nested input binding (LoginInputFragmentBaseBinding), so callers can reach the
 * account and password fields through inputLayout. It also holds an AccountLoginViewModel variable
 * whose setter a subclass must supply.
 */
package com.teldebex.e7plife.binding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.cysario.fly.member.login.dialog.AccountLoginViewModel;

public abstract class LoginMainFragmentBaseBinding extends ViewDataBinding {

    public final TextView titleView;
    public final TextView subtitleView;
    public final ImageButton leftButton;
    public final ImageButton centerButton;
    public final ImageButton rightButton;
    public final TextView linkView;
    public final LoginInputFragmentBaseBinding inputLayout;
    // variables
    protected AccountLoginViewModel viewModel;
    
    
    /**
     * Takes thirteen views and stores seven. The container, the labels, the "or" text and the
     * separator are not kept.
     */
    protected LoginMainFragmentBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView titleView
        , TextView subtitleView
        , ImageButton leftButton
        , ImageButton centerButton
        , ImageButton rightButton
        , LoginInputFragmentBaseBinding inputLayout
        , ConstraintLayout container
        , TextView firstLabel
        , TextView secondLabel
        , TextView orText
        , TextView linkView
        , TextView lastLabel
        , View separator
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.leftButton = leftButton;
        this.centerButton = centerButton;
        this.rightButton = rightButton;
        this.inputLayout = inputLayout;
        this.linkView = linkView;
    }
    /**
     * Subclasses store the model and schedule the bindings that read it.
     */
    public abstract void setViewModel(AccountLoginViewModel viewModel);
}
