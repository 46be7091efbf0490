/*
 * Narrows the generic Presenter to a callback that receives LoginDTO results through LoadCallback.
 */
package com.cysario.fly.member.registration.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;
import com.cysario.fly.member.login.model.LoginDTO;

public interface RegistrationPresenter extends Presenter<RegistrationPresenter.LoginCallback> {

    interface LoginCallback extends LoadCallback<LoginDTO> {
    }
}
