/*
 * Contract that the payment screen implements so other code can drive it. Through it, callers
 * switch pages, run a named function, toggle a loading indicator and render each payment result
 * DTO. It also opens PIN entry with a token and a PinCodeMode.
 */
package com.cysario.fly.e7lifepay.model;

import com.cysario.fly.e7lifepay.CysaRioPayActivity.AuthTokenCallback;
import com.cysario.fly.e7lifepay.CysaRioPayPinCodeFragment.PinCodeMode;

public interface PaymentViewListener {
    void showPage(CysaRioPayPageEnum page);
    void navigateToPage(CysaRioPayPageEnum page);
    void runFunction(CysaRioPayFunctionsEnum function);
    /**
     * The parameter type is CysaRioPayActivity.AuthTokenCallback, not PaymentApi.AuthTokenCallback,
     * even though both have the same simple name.
     */
    void handleAction(AuthTokenCallback callback);
    /**
     * Meant to be paired with dismissLoading around each request.
     */
    void showLoading();
    void dismissLoading();
    void showCreditCard(CreditCardResponseDTO creditCard);
    void showWalletPayment(WalletPaymentResponseDTO walletPayment);
    void showPaymentResult(WalletPaymentResponseDTO e7lPayResult);
    /**
     * Receives both the authorization result and the card it applies to.
     */
    void showCreditCardAuth(CreditCardAuthDTO creditCardAuth, CysaRioPayCreditCard creditCard);
    void showVerifyResult(VerifyResultDTO verifyResult);
    void showPinCode(String token, PinCodeMode mode);
}
