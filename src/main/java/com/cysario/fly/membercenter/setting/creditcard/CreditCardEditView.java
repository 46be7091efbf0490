/*
 * Lists the calls the card edit presenter makes on its screen: filling and clearing form fields,
 * enabling the next, submit and scan controls, moving focus, showing errors and closing with a
 * result. It also reads resources for strings and inherits onResult and onCancel from
 * ResultListener.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import android.content.res.Resources;

import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;

public interface CreditCardEditView extends ResultListener {
    void clearForm();

    void finishWithResult(int resultCode, MemberCenterSettingDTO.CreditCardDTO creditCard);

    void focusNextField();

    Resources getResources();

    void hideScanner();

    void setBankName(String bankName);

    void setCardNumber(String cardNumber);

    void setCardScanVisible(boolean visible);

    void setNextEnabled(boolean enabled);

    void setSubmitEnabled(boolean enabled);

    void setValidDate(String month, String year);

    void showCardInput();

    void showError(String message);
}
