/*
 * Keeps at most one registration observer: setting one replaces the last, and clearing removes it
 * only when the same instance is passed.
 */
package com.cysario.fly.member.registration.model;

public class ObserverHolder {

    private RegistrationObservable.RegistrationObserver observer;

    public void setObserver(RegistrationObservable.RegistrationObserver observer) {
        this.observer = observer;
    }

    public void clearObserver(RegistrationObservable.RegistrationObserver observer) {

        if (this.observer == observer) {
            this.observer = null;
        }
    }
}
