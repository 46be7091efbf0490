/*
 * Presenter contract for deleting messages: removeMessage takes the message ids as one string, and
 * the callback receives a MessageRemoveResultDTO.
 */
package com.cysario.fly.message.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public abstract interface MessageRemoveContract
        extends Presenter<MessageRemoveContract.MessageRemoveCallback> {
  public abstract void removeMessage(String messages_id);

  public static abstract interface MessageRemoveCallback
          extends LoadCallback<MessageRemoveResultDTO> {
  }
}
