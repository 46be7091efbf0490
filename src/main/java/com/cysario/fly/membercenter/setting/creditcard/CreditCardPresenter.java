/*
 * Declares the events a card edit screen reports to its presenter, such as number, expiry, CVV,
 * scan result, agreement, form reset and submit, plus loading an existing card by id.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import io.card.payment.CreditCard;

import com.cysario.fly.callback.Runnable2;

public interface CreditCardPresenter extends Runnable2 {
    void loadCardById(String cardId);

    void onBankCodeEntered(String cardNumber);

    void onCardFormReset();

    void onCardNumberChanged(String cardNumber);

    void onCardScanned(CreditCard creditCard);

    void onCvvChanged(String cvv);

    void onExpiryMonthChanged(String expiryMonth);

    void onExpiryYearChanged(String expiryYear);

    void onScanDismissed();

    void onSubmit(String cardName);

    void setAgreed(boolean agreed);
}
