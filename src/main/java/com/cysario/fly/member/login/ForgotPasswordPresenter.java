/*
 * Actions the entry screen forwards: clearing and typing the account, calling customer service,
 * sending, and teardown.
 */
package com.cysario.fly.member.login;

/**
 * The forgot-password entry screen's actions.
 */
public interface ForgotPasswordPresenter {
    void onDeleteIconClicked();

    void onCsPhoneLinkClicked();

    void onSendClicked(String account);

    void onAccountTextChanged(String account);

    void onDestroy();
}
