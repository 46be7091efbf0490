/*
 * Presenter contract for read status, whose view callback receives a Boolean result; it declares
 * no further methods.
 */
package com.cysario.fly.message.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public abstract interface MessageReadContract
        extends Presenter<MessageReadContract.MessageReadCallback> {
  public static abstract interface MessageReadCallback
          extends LoadCallback<Boolean> {
  }
}
