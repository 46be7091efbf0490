/*
 * Choosing e-mail or SMS, sending the reset, confirming the dialog that follows, and teardown.
 */
package com.cysario.fly.member.login;

/**
 * The reset-channel select screen's actions.
 */
public interface ForgotPasswordSelectPresenter {
    void selectEmail();

    void selectPhone();

    void onSendClicked();

    void onEmailDialogConfirmed();

    void onMobileDialogConfirmed();

    void onDestroy();
}
