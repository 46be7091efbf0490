/*
 * Views that BindingLoginPresenterImpl drives on BindingAccountLoginActivity: error dialogs, the
 * inline password error, forgot-password navigation and bind success.
 */
package com.cysario.fly.member.binding;

import com.cysario.fly.callback.ResultListener;

public interface BindingLoginView extends ResultListener {
  void showError(String message);
  void showErrorWithForgotOption(String message);
  void openForgotPassword();
  void showPasswordError(String message);
  void onBindingSuccess();
}
