/*
 * Presenter contract for a message list, whose view callback is loaded with a List of
 * MessageLoadDTO records.
 */
package com.cysario.fly.message.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

import java.util.List;

public interface MessageListContract extends Presenter<MessageListContract.MessageListCallback> {
  interface MessageListCallback extends LoadCallback<List<MessageLoadDTO>> {
  }
}
