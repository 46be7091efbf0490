/*
 * Declares a Facebook sign-in contract. login reports a token, a cancel or an error through
 * LoginCallback, and requestEmail reports an email or a failure. The host must forward
 * onActivityResult so that results can arrive.
 */
package com.cysario.fly.facebook;

import android.app.Activity;
import android.content.Intent;

public interface FacebookLogin {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void login(Activity activity, FacebookLogin.LoginCallback callback);

    void requestEmail(FacebookLogin.ProfileCallback callback);

    void logout();

    public interface ProfileCallback {
        void onEmailReceived(String email);
        void onFailure();
    }

    public interface LoginCallback {
        void onSuccess(String accessToken);

        void onCancel();

        void onError();
    }
}
