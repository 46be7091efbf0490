/*
 * Actions BindingAccountLoginActivity forwards: a password login and a tap on the forgot-password
 * link.
 */
package com.cysario.fly.member.binding;

import com.cysario.fly.callback.Runnable2;

public interface BindingLoginPresenter extends Runnable2 {
  void login(String mobileNumber, String password);
  void onForgotPasswordClicked();
}
