package com.cysario.fly.myqrcode;

import com.cysario.fly.callback.Runnable2;

/**
 * onComplete(), which the fragment calls, comes from Runnable2 and stops polling.
 */
public interface MyQrCodePresenter extends Runnable2 {
    void acceptMembership();
    void retryPolling();
    void onDialogCancel();

    void refreshToken();
}
