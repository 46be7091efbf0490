package com.cysario.fly.login;

import com.cysario.fly.facebook.FacebookLogin;

/** The screen that runs the Facebook sign-in for its login pages (LoginNewActivity). */
public interface FacebookLoginHandler {
    void loginWithFacebook(FacebookLogin.LoginCallback listener);
}
