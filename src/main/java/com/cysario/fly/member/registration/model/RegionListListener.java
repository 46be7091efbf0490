package com.cysario.fly.member.registration.model;

/** Told how an account sign-up ({@link ExternalAccountRegistration#submit}) went. */
public interface RegionListListener {
    /** The sign-up went through; a confirmation mail goes to this address. */
    void onRegistrationSubmitted(String pendingEmail);

    /** The sign-up was refused or failed: the message tells why. */
    void onRegistrationResult(String message);
}
