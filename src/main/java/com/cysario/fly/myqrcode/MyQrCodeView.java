/*
 * Lets the QR-code presenter drive the screen. Each method either shows one state of the flow or
 * leaves the page, and the progress callbacks come from ResultListener.
 */
package com.cysario.fly.myqrcode;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.myqrcode.model.UserStatusResultDTO;

public interface MyQrCodeView extends ResultListener {
    void showStoreStatus(String store, String status);
    void showPaymentComplete(UserStatusResultDTO data, String token);
    void goBack();
    void hideMask();
    void showQrCode(String token, String title);
    void showCopyrightDialog(String content);
    void showRetryButton();
}
