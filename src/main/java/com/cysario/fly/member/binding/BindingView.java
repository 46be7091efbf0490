/*
 * Lists the result screens a binding presenter can ask for, one per outcome of the existence,
 * status and auth-code checks.
 */
package com.cysario.fly.member.binding;

import com.cysario.fly.callback.ResultListener;

public interface BindingView extends ResultListener {

    void showSourceExists();

    void showAlreadyActivated(String pezId);

    void showAlreadyBound();

    void showBindSuccess();

    void showBindError(String message);

    void showInvalidPassword();

    void showNeedRegister();

    void showErrorMessage(String message);

    void showBoundMember(String pezId, int memberId);
}
