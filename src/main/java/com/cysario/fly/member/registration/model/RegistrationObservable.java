/*
 * Declares how to register and unregister one observer type, whose interface has no methods.
 */
package com.cysario.fly.member.registration.model;

public interface RegistrationObservable {

    void register(RegistrationObserver observer);

    void unregister(RegistrationObserver observer);

    interface RegistrationObserver {
    }
}
