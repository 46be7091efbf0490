/*
 * Presenter for the flag contract: bindView keeps the given callback in a field, and onAttach does
 * nothing.
 */
package com.cysario.fly.message.model;

public class MessageFlagPresenter implements MessageFlagContract {
   private MessageFlagCallback callback;
   @Override
   public void onAttach() {

   }

   @Override
   public void bindView(MessageFlagCallback paramTCallback) {
      this.callback = paramTCallback;
   }
}
