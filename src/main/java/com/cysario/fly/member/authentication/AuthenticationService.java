package com.cysario.fly.member.authentication;

/** Logs a member in for the old login pages and tells its listeners how it went. */
public interface AuthenticationService {
    void addListener(LoginResultListener listener);

    void removeListener(LoginResultListener listener);

    void login(AccountPasswordType type, String account, String password);

    void loginWithFacebook(String token);
}
