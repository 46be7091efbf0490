/*
 * Declares the login model as a presenter bound to a callback that receives LoginDTO loads.
 */
package com.cysario.fly.member.login.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface LoginModel extends Presenter<LoginModel.LoginCallback> {
    interface LoginCallback extends LoadCallback<LoginDTO> {

    }
}
