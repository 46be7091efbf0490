/*
 * Declares the contract for the payment presenter: callback setup, checkout cancellation and
 * release, plus listener types, of which only MessageListener declares a method.
 */
package com.cysario.fly.pay.model;

import com.cysario.fly.callback.Releasable;

public interface PaymentView extends Releasable
{
    public interface Callback
    {
    }

    void setCallback(Callback callback);

    void cancelCheckOut();

    public interface ResultListener
    {
    }

    public interface MessageListener
    {

        void onMessage(String message);

    }

    public interface CancelListener
    {
    }
}
