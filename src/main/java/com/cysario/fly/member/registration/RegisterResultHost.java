package com.cysario.fly.member.registration;

/** The screen that hosts the external-account sign-up (LoginNewActivity, RegisterActivity). */
public interface RegisterResultHost {
    /** The external account is now a member (and logged in): the host closes its flow. */
    void onExternalAccountRegistered();
}
