/*
 * Presenter contract for the success screen. onComplete comes from Runnable2.
 */
package com.cysario.fly.myqrcode;

import com.cysario.fly.callback.Runnable2;

public interface QrcodeSuccessPresenter extends Runnable2 {
    void start();
    void onHomeClick();
    void onDetailClick();
}
