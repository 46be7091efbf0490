/*
 * Base type for the login input layout. It holds the account and password EditTexts and their two
 * icons as public fields, plus the account and password strings as bindable variables. The getters
 * read the protected fields directly. The setters are abstract, so the subclass decides how a new
 * value flags and schedules a rebind.
 */
package com.teldebex.e7plife.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

public abstract class LoginInputFragmentBaseBinding extends ViewDataBinding {

    public final EditText accountInput;
    public final EditText passwordInput;
    public final ImageView deleteButton;
    public final ImageView passwordModeToggle;
    // variables
    protected String password;
    protected String account;
    
    
    /**
     * Takes seven views and keeps four. accountIcon, passwordIcon and divider are not stored.
     */
    protected LoginInputFragmentBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , EditText accountInput
        , EditText passwordInput
        , ImageView accountIcon
        , ImageView deleteButton
        , ImageView passwordIcon
        , ImageView passwordModeToggle
        , View divider
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.accountInput = accountInput;
        this.passwordInput = passwordInput;
        this.deleteButton = deleteButton;
        this.passwordModeToggle = passwordModeToggle;
    }

    public String getPassword() {
        return password;
    }
    /**
     * Implementations must store the value and mark the password text for a rebind.
     */
    public abstract void setPassword(String password);
    public String getAccount() {
        return account;
    }
    public abstract void setAccount(String account);
}
