package com.cysario.fly.member.registration.model;

import com.cysario.fly.member.authentication.LoginResponse;

/** Told how an external-account sign-up ({@link ExternalAccountRegistration#register}) went. */
public interface AreaListListener {
    /** The external account is now a member and logged in. */
    void onRegisterSuccess();

    /** The sign-up was refused (the response tells why) or failed (null). */
    void onRegisterResult(LoginResponse response);
}
