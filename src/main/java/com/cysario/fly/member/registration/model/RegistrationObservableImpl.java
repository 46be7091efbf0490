/*
 * Implements the observable by forwarding to a single ObserverHolder, so each register replaces
 * the previous observer and unregister needs that same instance.
 */
package com.cysario.fly.member.registration.model;

public class RegistrationObservableImpl implements RegistrationObservable {

    private final ObserverHolder observerHolder = new ObserverHolder();

    @Override
    public void register(RegistrationObserver observer) {
        observerHolder.setObserver(observer);
    }

    @Override
    public void unregister(RegistrationObserver observer) {
        observerHolder.clearObserver(observer);
    }
}
