/*
 * Contract for the phone-entry step: live number checks, sending an SMS code, moving on, and
 * closing the dialog.
 */
package com.cysario.fly.member.mobileregistration.presenter;

import com.cysario.fly.callback.Runnable2;

public interface MobileAuthPresenter extends Runnable2 {

    void closeDialog();

    void requestAuthCode(String phoneNumber);

    void proceedToNextStep();

    void onPhoneChanged(String phoneNumber);
}
