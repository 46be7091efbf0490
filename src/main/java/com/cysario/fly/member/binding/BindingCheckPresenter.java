/*
 * Actions BindingCheckActivity forwards: checking an account for a binding type, and the user's
 * confirmation to register.
 */
package com.cysario.fly.member.binding;

import com.cysario.fly.callback.Runnable2;

public interface BindingCheckPresenter extends Runnable2 {
  void checkAccount(String account, String type, boolean emailAccount);
  void onRegisterConfirmed();
}
