/*
 * Hosts the wallet's pages as fragments swapped into one container, and keeps the page on screen
 * in currentPage so Back can step to the page CysaRioPayPageEnum.getPrePage names. Pages report
 * back through the PaymentViewListener methods. Some of these move on at once: a PIN result, a
 * wallet payment, a function choice. Others only store data (card auth, verify result, payment
 * result) that createPage hands to the page built next. The bank's auth token is fetched once and
 * then cached in CysaRioPayConfig. initContent must build the storage and API client before the
 * first page, since most pages are given the storage.
 */
package com.cysario.fly.e7lifepay;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.CysaRioPayPinCodeFragment.PinCodeMode;
import com.cysario.fly.e7lifepay.model.AuthTokenDTO;
import com.cysario.fly.e7lifepay.model.CreditCardAuthDTO;
import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfigProvider;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditCard;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayFunctionsEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.VerifyResultDTO;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

/**
 * Host of the in-app wallet's pages (CysaRioPayPageEnum). A member with a PIN opens the wallet
 * with it; a member without one starts at the terms and binds a card first. The pages ask for the
 * bank's auth token through handleAction; the results of the card scanner (request 10) and of the
 * saved-card picker come back here and go on to the card page.
 */
public class CysaRioPayActivity extends FlyBaseToolbarActivity implements PaymentViewListener {

    /** What a page is given once the bank's auth token is at hand. */
    public interface AuthTokenCallback {
        void onAuthToken(AuthTokenDTO token);
    }

    /**
     * Request code the card scanner's result comes back under; onActivityResult uses it to tell a
     * scan from a saved-card pick, which comes back under the settings page's ordinal.
     */
    private static final int REQUEST_SCAN_CARD = 10;

    private CysaRioPayStorage storage;
    private PaymentApi api;
    /**
     * Must match the page on screen, because onBackPressed looks up the previous page from it;
     * showPage updates it on every switch.
     */
    private CysaRioPayPageEnum currentPage = CysaRioPayPageEnum.None;

    /**
     * Stored by showCreditCardAuth and read only when the WebViewAuth page is built.
     */
    private CreditCardAuthDTO creditCardAuth;
    /**
     * Card for the next CreditCardAuth page; createPage clears it after handing it over, so only
     * one auth page gets each scanned card.
     */
    private CysaRioPayCreditCard creditCard;
    /**
     * Stored by showVerifyResult and read when the VerifyResult page is built.
     */
    private VerifyResultDTO verifyResult;
    private WalletPaymentResponseDTO walletPayment;
    /**
     * Stored by showPaymentResult and read when the POSResult page is built.
     */
    private WalletPaymentResponseDTO paymentResult;
    /**
     * Last CreditCardAuth page built; a card picked in the member settings is imported into it,
     * not into a new page.
     */
    private CreditCardAuthFragment authFragment;

    @Override
    public void initContent(ViewGroup container) {
        ((CysaRioPayConfigProvider) getApplication()).getConfig();
        // Stored PIN and cards are kept per member, keyed by the config's member ID.
        storage = new CysaRioPayStorage(this, CysaRioPayConfig.getMemberID());
        api = new PaymentApiClient();
        // A stored PIN means an existing wallet that only needs unlocking; without one the member
        // starts at the terms.
        showPage(storage.hasPassword() ? CysaRioPayPageEnum.PinCodeCheck : CysaRioPayPageEnum.Terms);
    }

    @Override
    protected void onDestroy() {
        // Null when initContent never ran.
        if (api != null) api.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When getPrePage gives None, showPage finishes the activity, so Back from the first page
        // closes the wallet.
        showPage(CysaRioPayPageEnum.getPrePage(currentPage));
    }

    @Override
    public void showPage(CysaRioPayPageEnum page) {
        // None stands for no page, so the activity closes instead of committing an empty fragment.
        if (page == CysaRioPayPageEnum.None) {
            finish();
            return;
        }
        // The page is built before currentPage changes, because createPage reads and clears stored
        // fields such as creditCard.
        Fragment fragment = createPage(page);
        currentPage = page;
        // Tagged with the page's name; allowing state loss lets a switch started from a network
        // callback or onActivityResult commit without an IllegalStateException after the state is
        // saved.
        getSupportFragmentManager().beginTransaction()
                .replace(getContainerId(), fragment, page.name())
                .commitAllowingStateLoss();
    }

    @Override
    public void navigateToPage(CysaRioPayPageEnum page) {
        showPage(page);
    }

    private Fragment createPage(CysaRioPayPageEnum page) {
        switch (page) {
            case Terms:
                return TermsFragment.newInstance();
            case CreditCardAuth:
                // The scanned card is handed over once and then cleared, and the page is kept so
                // onActivityResult can import a picked card into it.
                authFragment = CreditCardAuthFragment.newInstance().setCard(creditCard);
                creditCard = null;
                return authFragment;
            case WebViewAuth:
                // Gets both the bank's auth data and the card stored by showCreditCardAuth.
                return CreditCardAuthFragment2.newInstance().setAuthData(creditCardAuth, creditCard);
            case VerifyResult:
                // A member who already has a PIN ends at the card list; a new wallet goes on to set one.
                return VerifyResultFragment.newInstance().setResult(verifyResult, storage.hasPassword());
            case PinCode:
                // Edit mode sets a new PIN; its result comes back through showPinCode.
                return CysaRioPayPinCodeFragment.newInstance().setPinCodeStore(storage).setMode(PinCodeMode.Edit);
            case PinCodeCheck:
                // Check mode asks for the stored PIN before the wallet opens.
                return CysaRioPayPinCodeFragment.newInstance().setPinCodeStore(storage).setMode(PinCodeMode.Check);
            case PinCodeChange:
                return CysaRioPayPinCodeFragment.newInstance().setPinCodeStore(storage).setMode(PinCodeMode.Change);
            case POS:
                return PosPaymentFragment.newInstance();
            case POSResult:
                // Gets the payment result stored earlier by showPaymentResult; it is null when
                // none was stored.
                return PaymentResultFragment.newInstance().setPaymentResult(paymentResult).setCardStore(storage);
            case PayRecordList:
                return PaymentRecordFragment2.newInstance();
            case PayRecord:
                return PaymentRecordFragment.newInstance().setPaymentResult(walletPayment);
            case CreditCardList:
                return CreditCardManageFragment.newInstance();
            case Settings:
                return SettingsFragment.newInstance().setManager(storage);
            case CreateSuccess:
                return CreateSuccessFragment.newInstance();
            case MainPage:
            default:
                // MainPage, and any page without its own case, gets the wallet's main page.
                return MainPageFragment.newInstance().setRepository(storage);
        }
    }

    @Override
    public void runFunction(CysaRioPayFunctionsEnum function) {
        // Functions without a case do nothing.
        switch (function) {
            case Payment:
                navigateToPage(CysaRioPayPageEnum.POS);
                break;
            case Record:
                navigateToPage(CysaRioPayPageEnum.PayRecordList);
                break;
            case ManageCreditCard:
                navigateToPage(CysaRioPayPageEnum.CreditCardList);
                break;
            case Setting:
                navigateToPage(CysaRioPayPageEnum.Settings);
                break;
        }
    }

    /** Hands the page the bank's auth token, asking the bank for one the first time. */
    @Override
    public void handleAction(final AuthTokenCallback callback) {
        // A cached token is passed back synchronously, without a loading dialog or a network call.
        AuthTokenDTO token = CysaRioPayConfig.getAuthToken();
        if (token != null) {
            callback.onAuthToken(token);
            return;
        }
        showLoading();
        api.getAuthToken(CysaRioPayConfig.getPlatform(), new PaymentApi.AuthTokenCallback() {
            @Override
            public void onSuccess(int httpStatus, AuthTokenDTO data, String message, ResponseInfo info) {
                // The dialog is dismissed before the finishing check so it never outlives the
                // request.
                dismissLoading();
                // When the activity is closing, the page's callback is not run.
                if (isFinishing()) return;
                // With no token, the server's message is shown and nothing is cached, so the next
                // handleAction asks the bank again.
                if (data == null) {
                    showMessageDialog(message);
                    return;
                }
                // Cached so later calls, from this page or others, skip the network.
                CysaRioPayConfig.setAuthToken(data);
                callback.onAuthToken(data);
            }

            @Override
            public void onFailure(int httpStatus, int errorCode, Void error, String message) {
                dismissLoading();
                // The shown text is built by FlyTextUtils from the server message, the HTTP status
                // and the error code; nothing is cached.
                if (!isFinishing())
                    showMessageDialog(FlyTextUtils.getErrorMessage(CysaRioPayActivity.this, message, httpStatus, errorCode));
            }
        });
    }

    @Override
    public void showLoading() {
        showProgressDialog(null, false);
    }

    @Override
    public void dismissLoading() {
        dismissProgressDialog();
    }

    /** A card the bank has bound: kept with the wallet's cards. */
    @Override
    public void showCreditCard(CreditCardResponseDTO card) {
        // A null card is ignored.
        if (card == null) return;
        CysaRioPayCreditSaveDTO saved = new CysaRioPayCreditSaveDTO();
        // The bank's response is copied into the storage's save form before it is added to the
        // wallet's cards.
        saved.toCysaRioPayCreditSaveDTO(card);
        storage.addCreditCard(saved);
    }

    @Override
    public void showWalletPayment(WalletPaymentResponseDTO walletPayment) {
        this.walletPayment = walletPayment;
        // Stored first because createPage reads it when building the PayRecord page.
        navigateToPage(CysaRioPayPageEnum.PayRecord);
    }

    @Override
    public void showPaymentResult(WalletPaymentResponseDTO e7lPayResult) {
        // Only stored; the POSResult page reads it when it is next shown.
        this.paymentResult = e7lPayResult;
    }

    @Override
    public void showCreditCardAuth(CreditCardAuthDTO creditCardAuth, CysaRioPayCreditCard creditCard) {
        this.creditCardAuth = creditCardAuth;
        this.creditCard = creditCard;
    }

    @Override
    public void showVerifyResult(VerifyResultDTO verifyResult) {
        this.verifyResult = verifyResult;
    }

    /** What a PIN page ends with: a new or changed PIN is kept, a right PIN opens the wallet. */
    @Override
    public void showPinCode(String token, PinCodeMode mode) {
        // Edit and Change both store the new PIN but move on to different pages; Check stores
        // nothing and opens the main page.
        switch (mode) {
            case Edit:
                storage.savePassword(token);
                navigateToPage(CysaRioPayPageEnum.CreateSuccess);
                break;
            case Change:
                storage.savePassword(token);
                navigateToPage(CysaRioPayPageEnum.Settings);
                break;
            case Check:
                navigateToPage(CysaRioPayPageEnum.MainPage);
                break;
            // reset stores nothing and returns the member to the terms.
            case reset:
                navigateToPage(CysaRioPayPageEnum.Terms);
                break;
            default:
                break;
        }
    }

    /** The card scanner's card, or a saved card picked in the member settings, fills the card page. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        // Any exception while reading the extras is logged, leaving the current page as it is.
        try {
            if (requestCode == REQUEST_SCAN_CARD && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scan = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);
                CysaRioPayCreditCard card = new CysaRioPayCreditCard();
                // Expiry is passed year first, then month, each as two digits: year 2027 gives
                // 2027 % 100 = 27, so "27", and month 3 gives "03". An invalid expiry passes empty
                // strings.
                card.setData(scan.cardNumber, scan.isExpiryValid() ? String.format("%02d", scan.expiryYear % 100) : "",
                        scan.isExpiryValid() ? String.format("%02d", scan.expiryMonth) : "", "", "", "");
                // Stored so createPage hands it to the new CreditCardAuth page.
                creditCard = card;
                showPage(CysaRioPayPageEnum.CreditCardAuth);
            } else if (requestCode == SettingFragmentEnum.CreditCardManagement.ordinal() && authFragment != null
                    && data.getSerializableExtra("setting_page_result") instanceof MemberCenterSettingDTO.CreditCardDTO) {
                // Year and month go in the same order as a scanned card, and the cardholder name
                // fills the last field.
                MemberCenterSettingDTO.CreditCardDTO picked = (MemberCenterSettingDTO.CreditCardDTO) data.getSerializableExtra("setting_page_result");
                CysaRioPayCreditCard card = new CysaRioPayCreditCard();
                card.setData(picked.getNumber(), picked.getYear(), picked.getMonth(), "", "", picked.getName());
                authFragment.importCard(card);
            }
        } catch (Exception ex) {
            // Logged only; no message is shown to the member.
            LogUtils.logException(ex);
        }
    }
}
