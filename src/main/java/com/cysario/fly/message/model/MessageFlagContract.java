/*
 * Presenter contract whose view callback receives a Boolean load result; it adds nothing beyond
 * Presenter and LoadCallback.
 */
package com.cysario.fly.message.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public abstract interface MessageFlagContract
        extends Presenter<MessageFlagContract.MessageFlagCallback> {
  public static abstract interface MessageFlagCallback
          extends LoadCallback<Boolean> {
  }
}
