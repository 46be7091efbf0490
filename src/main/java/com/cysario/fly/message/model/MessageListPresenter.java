/*
 * Presenter for the list contract: bindView stores the supplied callback in a field, and onAttach
 * performs no work at all.
 */
package com.cysario.fly.message.model;

public class MessageListPresenter implements MessageListContract {

    private MessageListContract.MessageListCallback callback;
    @Override
    public void onAttach() {

    }

    @Override
    public void bindView(MessageListCallback paramTCallback) {
        this.callback = paramTCallback;
    }
}
