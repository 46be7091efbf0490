/*
 * Contract with a listener setter and a cancel call, plus an empty nested listener type that
 * callers implement.
 */
package com.cysario.fly.member.mobileregistration.model;

public interface RegistrationPresenter {
    public void setListener(RegistrationListener listener);
    public void cancel();

    interface RegistrationListener {

    }
}
