/*
 * Presenter for read status: bindView keeps the supplied callback in a field, and onAttach does
 * nothing.
 */
package com.cysario.fly.message.model;

public class ReadStatusPresenter implements MessageReadContract {

    private MessageReadContract.MessageReadCallback callback;

    @Override
    public void onAttach() {

    }

    @Override
    public void bindView(MessageReadCallback view) {
        this.callback = view;
    }
}
