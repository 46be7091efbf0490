/*
 * Base type for the login_forgot_password_layout binding. It exposes only the views that other
 * code is expected to touch: the confirm button, the account input, the delete icon and the
 * customer-service phone link. The static inflate methods inflate the layout and cast the result
 * to this type.
 */
package com.teldebex.e7plife.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.teldebex.e7plife.R;

public abstract class LoginForgotPasswordLayoutBaseBinding extends ViewDataBinding {

    public final Button confirmButton;
    public final EditText accountInput;
    public final ImageView deleteIcon;
    public final TextView csPhoneLink;
    
    
    /**
     * Takes seven views but keeps four. The account icon, the error message and the description
     * are passed in and dropped.
     */
    protected LoginForgotPasswordLayoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button confirmButton
        , EditText accountInput
        , ImageView accountIcon
        , ImageView deleteIcon
        , TextView csPhoneLink
        , TextView errorMessage
        , TextView forgotPasswordDescription
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmButton = confirmButton;
        this.accountInput = accountInput;
        this.deleteIcon = deleteIcon;
        this.csPhoneLink = csPhoneLink;
    }
    /**
     * Uses DataBindingUtil's default component. The cast below relies on the mapper returning
     * LoginForgotPasswordLayoutBinding for this layout.
     */
    public static LoginForgotPasswordLayoutBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    
    @Deprecated
    public static LoginForgotPasswordLayoutBaseBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object component) {
        return (LoginForgotPasswordLayoutBaseBinding)ViewDataBinding.inflateInternal(inflater, R.layout.login_forgot_password_layout, root, attachToRoot, component);
    }
}
