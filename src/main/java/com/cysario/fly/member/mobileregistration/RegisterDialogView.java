/*
 * Declares what a registration dialog lets its controller drive: title and message text, choice,
 * retry, terms, timer and notice content, the positive button and cancelability, dismissing, and a
 * dismissal callback.
 */
package com.cysario.fly.member.mobileregistration;

import android.content.DialogInterface;
import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;

public interface RegisterDialogView extends ResultListener {
    void showDialogTitle(String titleName);

    void showDialogMessage(String message);

    /**
     * Title and message arrive as resource ids, while errorMessage is a ready string; the listener
     * gets the dialog's button clicks.
     */
    void showChoiceDialog(int titleId, int messageId, String errorMessage, int msgType, DialogInterface.OnClickListener listener);

    void dismissDialog();

    void showErrorMessage(String message, boolean sourceCode);

    Resources provideResources();

    void setPositiveEnabled(boolean ok);

    void showTimerMessage(String message, int countDown);
    //retryDialog
    void showRetryDialog();
    void showTermsDialog();
    void showNoticeMessage(String message);

    void setDialogCancelable(boolean cancelable);

    void onDialogDismissed();
}
