package com.cysario.fly.member.authentication;

/** Hears how an AuthenticationService login ended: signed in, or the reply that refused it (null without one). */
public interface LoginResultListener {
    void onLoginSuccess();

    void onLoginResult(LoginMechanism mechanism, LoginResponse response);
}
