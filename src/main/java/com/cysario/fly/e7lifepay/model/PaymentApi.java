/*
 * Declares the asynchronous payment operations: credit card cancel, query, listing, authorization
 * and removal, wallet payment listing, lookup and submission, payment barcodes, and
 * payment-password and PIN checks. Every method returns void and reports its outcome through a
 * nested callback interface that only fixes the type arguments of RequestCallback. Because each
 * callback is its own interface, a callback built for one method cannot be passed to another, even
 * when the type arguments match. The interface also extends Releasable.
 */
package com.cysario.fly.e7lifepay.model;

import com.cysario.fly.callback.Releasable;
import com.cysario.fly.callback.RequestCallback;

import java.util.List;

public interface PaymentApi extends Releasable {

    interface CancelCreditCardCallback extends RequestCallback<CancelCreditCardDTO, Void> {
    }

    void cancelCreditCard(String token, String cardNo, CancelCreditCardCallback callback);

    interface CreditCardResponseCallback extends RequestCallback<CreditCardResponseDTO, Void> {
    }

    void queryCreditCard(String bindCardToken, String uid, String description, String date, String ocdid, CreditCardResponseCallback callback);

    interface CreditCardListCallback extends RequestCallback<List<CreditCardResponseDTO>, Void> {
    }

    void getCreditCardList(String token, String uid, String ocdid, CreditCardListCallback callback);

    interface CreditCardAuthCallback extends RequestCallback<CreditCardAuthDTO, Void> {
    }

    void authorizeCreditCard(String e7lToken, String cardNo, String cardDes, String ocdid, String cardNickName, String cardName, String bindCardToken, CreditCardAuthCallback callback);

    /**
     * Same type arguments as CreditCardAuthCallback, but a separate type, so only this one fits
     * the installment authorization below.
     */
    interface CreditCardAuthResultCallback extends RequestCallback<CreditCardAuthDTO, Void> {
    }

    void authorizeCreditCardWithInstallment(String cysaRioPayRecordID, String authKey, String recurrentRequest, String ipAddress, String bindCardToken, String e7lToken, int installment, String cardNo, String cardName, CreditCardAuthResultCallback callback);

    interface AuthTokenCallback extends RequestCallback<AuthTokenDTO, Void> {
    }

    void getAuthToken(String cysaRioToken, AuthTokenCallback callback);

    /**
     * Used by queryWalletPayment further down, not by the method that follows it.
     */
    interface WalletPaymentResponseCallback extends RequestCallback<WalletPaymentResponseDTO, Void> {
    }

    interface Use17PayMsgCallback extends RequestCallback<Use17PayMsgDTO, Void> {
    }

    void sendUse17PayMsg(Use17PayMsgCallback callback);

    /**
     * The only callback whose second type argument is not Void; PaymentBarcodeDTO fills both
     * positions.
     */
    interface PaymentBarcodeCallback extends RequestCallback<PaymentBarcodeDTO, PaymentBarcodeDTO> {
    }

    void getPaymentBarcode(String orderType, String BarcodeTime, String BarcodeLatitude, PaymentBarcodeCallback callback);

    interface WalletPaymentListCallback extends RequestCallback<WalletPaymentListDTO, Void> {
    }

    void queryWalletPaymentList(String token, String timeStart, String timeEnd, int pageIndex, WalletPaymentListCallback callback);

    void queryWalletPayment(String ReceiptNo, String e7lToken, WalletPaymentResponseCallback callback);

    /**
     * StringMessageCallback is declared at the end of the interface; nested types are visible
     * anywhere in the body, so the order does not matter.
     */
    void payWithWallet(String etoken, String exchangeToken, WalletPaymentResponseDTO dto, StringMessageCallback callback);

    /**
     * StringCallback, StringResultCallback, StringTokenCallback and StringMessageCallback all
     * extend RequestCallback<String, Void>, yet none can stand in for another.
     */
    interface StringCallback extends RequestCallback<String, Void> {
    }

    void removeCreditCard(String e7lToken, StringCallback callback);

    interface StringResultCallback extends RequestCallback<String, Void> {
    }

    void resetPaymentPassword(String userCode, String etoken, StringResultCallback callback);

    interface StringTokenCallback extends RequestCallback<String, Void> {
    }

    void checkPaymentPassword(String payPassword, String userCode, StringTokenCallback callback);

    /**
     * Void as the first type argument means success carries no value.
     */
    interface VoidCallback extends RequestCallback<Void, Void> {
    }

    void verifyPin(String pinVerifyString, String payPassword, String userCode, VoidCallback callback);

    interface StringMessageCallback extends RequestCallback<String, Void> {
    }

}
