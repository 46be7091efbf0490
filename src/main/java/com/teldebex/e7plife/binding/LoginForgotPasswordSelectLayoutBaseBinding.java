/*
 * Base type for the forgot-password select screen. It exposes the confirm button and, for both the
 * email choice and the phone choice, the radio icon, the clickable row and the content text.
 * Titles, the leading icons and the description are not kept.
 */
package com.teldebex.e7plife.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

public abstract class LoginForgotPasswordSelectLayoutBaseBinding extends ViewDataBinding {

    public final Button confirmButton;
    public final ImageView emailRadioIcon;
    public final ImageView phoneRadioIcon;
    public final RelativeLayout emailRadioItem;
    public final RelativeLayout phoneRadioItem;
    public final TextView emailContent;
    public final TextView phoneContent;
    
    
    /**
     * Takes twelve views and stores seven. emailIcon, phoneIcon, emailTitle, phoneTitle and
     * selectDescription are dropped after the call.
     */
    protected LoginForgotPasswordSelectLayoutBaseBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button confirmButton
        , ImageView emailIcon
        , ImageView emailRadioIcon
        , ImageView phoneIcon
        , ImageView phoneRadioIcon
        , RelativeLayout emailRadioItem
        , RelativeLayout phoneRadioItem
        , TextView emailContent
        , TextView emailTitle
        , TextView phoneContent
        , TextView phoneTitle
        , TextView selectDescription
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.confirmButton = confirmButton;
        this.emailRadioIcon = emailRadioIcon;
        this.phoneRadioIcon = phoneRadioIcon;
        this.emailRadioItem = emailRadioItem;
        this.phoneRadioItem = phoneRadioItem;
        this.emailContent = emailContent;
        this.phoneContent = phoneContent;
    }
}
