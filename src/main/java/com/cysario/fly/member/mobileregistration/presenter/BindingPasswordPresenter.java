/*
 * Contract for the set-password screen's presenter: toggling agreement, opening the terms and
 * privacy pages, checking both password fields as they change, and final submission.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import com.cysario.fly.callback.Runnable2;

public interface BindingPasswordPresenter extends Runnable2 {
    void toggleAgreement();

    void showServiceTerms();

    void showPrivacyPolicy();

    void onPasswordChanged(String newPassword);

    void onConfirmPasswordChanged(String newConfirmPassword);

    void submit(boolean agreed, String newPassword, String confirmPassword);
}
