/*
 * Declares what a mobile-number registration screen lets its controller drive: filling or clearing
 * the number and verification-code fields, enabling the send-code, next and agreement controls,
 * resetting the countdown, showing messages, errors and dialogs, and giving access to Resources.
 */
package com.cysario.fly.member.mobileregistration;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;

public interface MobileRegisterView extends ResultListener {
    void showMobileNumber(String mobileNumber);

    void showVerificationCode(String verificationCode);

    void clearInputFields();

    void setNextButtonEnabled(boolean enabled);

    Resources provideResources();

    void showRegisterError(String message, String source);

    void showMobileDialog(String message, String source);

    void showErrorMessage(String message, boolean sourceCode);

    void setAgreeVisible(boolean isTerms);

    void setSendCodeEnabled(boolean isValid);

    void showMessage(String message, boolean needSubscript);

    void resetCountdown();
}
