/*
 * Everything the select presenter needs from its screen: which options show and their masked
 * texts, the selection mark, the two follow-up dialogs, the next page or closing, and a progress
 * dialog. Strings come through getAppResources.
 */
package com.cysario.fly.member.login;

import android.content.res.Resources;

/**
 * What ForgotPasswordSelectPresenterImpl asks of the reset-channel select screen. Options are 0
 * (e-mail) and 1 (SMS).
 */
public interface ForgotPasswordSelectView {
    Resources getAppResources();

    void setSendButtonEnabled(boolean isEnabled);

    void setOptionsVisible(boolean isEmailVisible, boolean isPhoneVisible);

    void setMessages(String emailMsg, String phoneMsg);

    void setSelectedOption(int option);

    void showEmailConfirmDialog(String hideEmail);

    void showMobileDialog();

    void openAuthCodePage(String mobile, int sendTime);

    void showMessageDialog(String title, String msg);

    void finishWithBroadcast();

    void showProgress(String msg, boolean isAutoHide);

    void hideProgress();
}
