/*
 * User actions on the SMS code screen; it extends Runnable2, whose onComplete
 * MobileRegisterPresenter implements as the teardown step.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import com.cysario.fly.callback.Runnable2;

public interface MobileRegisterActions extends Runnable2 {
    void hideLoading();

    void callCustomerService();

    void onCodeChanged(String code);

    void verifyAuthCode(String code);

    void requestAuthCode();

    void updateCountdown();

    void onHelpClick();
}
