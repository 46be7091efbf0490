/*
 * The entry screen's side: clearing input, send button state, dialing, the select page with each
 * channel's availability and masked text, an error dialog, and progress.
 */
package com.cysario.fly.member.login;

import android.content.res.Resources;

/**
 * What ForgotPasswordPresenterImpl asks of the forgot-password entry screen.
 */
public interface ForgotPasswordView {
    Resources getAppResources();

    void setSendButtonEnabled(boolean isEnabled);

    void openSelectPage(String input, boolean isHaveEmail, String hideEmail, boolean isHaveMobile, String hideMobile);

    void dialPhone(String phoneNumber);

    void clearAccountInput();

    void showErrorDialog(String msg);

    void showProgress(String msg, boolean isAutoHide);

    void hideProgress();
}
