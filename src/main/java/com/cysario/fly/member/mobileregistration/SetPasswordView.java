/*
 * Implemented by SetPasswordActivity. It lists what its password logic can ask of the screen:
 * confirm and eye-icon state, masking, error text, the terms and privacy pages, and finishing
 * after sign-up or reset.
 */
package com.cysario.fly.member.mobileregistration;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;

public interface SetPasswordView extends ResultListener {
    void setConfirmEnabled(boolean on);

    Resources provideResources();

    void openRegisterFinish();

    void showErrorMessage(String message, boolean ignored);

    void showPasswordFields();

    void maskPasswordFields();

    void showTermsOfService();

    void showPrivacyPolicy();

    void setPasswordModeVisible(boolean on);

    void onPasswordResetDone();
}
