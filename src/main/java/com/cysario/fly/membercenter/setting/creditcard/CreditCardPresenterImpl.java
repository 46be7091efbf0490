/*
 * Runs the add and edit credit card form. It keeps the entered number, expiry month, expiry year,
 * name and agreement flag, and turns view events into the submit button state, bank name lookups
 * and server calls. The constructor flags choose the flow: loadCardById fetches a stored card only
 * when isEdit is false, and onSubmit checks the number only when isEdit is true, then calls
 * addCreditCard or updateCreditCard on memberCenterService. Each request runs on the io scheduler
 * and reports back on the main thread. There it first calls the view's onCancel and then shows the
 * outcome.
 */
package com.cysario.fly.membercenter.setting.creditcard;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardCallback;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardCallbackImpl;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardFacade;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardRepository;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardRepositoryImpl;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardSource;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardSourceImpl;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.teldebex.e7plife.R;

import io.card.payment.CreditCard;

import retrofit2.Response;

public class CreditCardPresenterImpl implements CreditCardPresenter {
    /**
     * Must be true before onSubmit calls the server. The only exception is the isEdit and
     * isNewCard flow, which closes locally without agreement.
     */
    private boolean agreed;
    private String cardId;
    private CreditCardCallback callback;
    /**
     * True only while the form shows a card fetched by loadCard. onCardFormReset, or a number of
     * 16 or more characters, clears it and resets the form.
     */
    private boolean cardLoaded;
    private String cardName;
    private String cardNumber;
    /**
     * Collects the bank name from lookups and the submitted fields, and is handed back through
     * finishWithResult.
     */
    private MemberCenterSettingDTO.CreditCardDTO creditCardDto;
    private CreditCardFacade facade;
    private boolean isEdit;
    private boolean isNewCard;
    private CreditCardRepository repository;
    private CreditCardSource source;
    /**
     * Zero-padded by onExpiryMonthChanged and onCardScanned, so that, for example, March is held
     * as "03".
     */
    private String validMonth;
    private String validYear;
    private CreditCardEditView view;

    public CreditCardPresenterImpl(boolean isEdit, boolean isNewCard, CreditCardEditView view) {
        this.isEdit = isEdit;
        this.isNewCard = isNewCard;
        this.view = view;
        if (this.source == null) {
            this.source = new CreditCardSourceImpl();
        }
        if (this.callback == null) {
            this.callback = new CreditCardCallbackImpl();
        }
        if (this.repository == null) {
            this.repository = new CreditCardRepositoryImpl();
        }
        if (this.facade == null) {
            this.facade = ModelFactory.createCreditCardModel();
        }
        if (this.creditCardDto == null) {
            this.creditCardDto = new MemberCenterSettingDTO.CreditCardDTO();
        }
    }

    private void addCard(String cardName, String bankCode, String validyear, String validmonth) {
        // In onSubmit, the bankCode argument carries the card number with its separators removed.
        // On success, the screen closes with result code -1, the value of Activity.RESULT_OK.
        ServiceRegistry.getInstance().memberCenterService.addCreditCard(cardName, bankCode, validyear, validmonth).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
            public void onSuccess(Response<WebApiCmdResponse> value) {
                CreditCardPresenterImpl.this.view.onCancel();
                if (value.isSuccessful() && value.body() != null) {
                    // If the HTTP call succeeded with a body but the server refused, the server's
                    // message is shown. Any other HTTP failure shows the status message.
                    if (value.body().isResponseOK()) {
                        FlyApp.showToast(CreditCardPresenterImpl.this.view.getResources().getString(R.string.alert_add_credit_card_success));
                        CreditCardPresenterImpl.this.view.finishWithResult(-1, CreditCardPresenterImpl.this.creditCardDto);
                        return;
                    }
                    CreditCardPresenterImpl.this.view.showError(value.body().getMessage());
                } else {
                    CreditCardPresenterImpl.this.view.showError(value.message());
                }
            }

            public void onError(Throwable e) {
                CreditCardPresenterImpl.this.view.onCancel();
                CreditCardPresenterImpl.this.view.showError(e.getMessage());
            }
        });
    }

    private void updateSubmitEnabled() {
        boolean enabled;
        CreditCardEditView creditCardEditView = this.view;
        // Submit is enabled only when number, month and year are all non-empty. Card name and
        // agreement are checked later, in onSubmit.
        if (FlyTextUtils.isNullOrEmpty(this.cardNumber) || FlyTextUtils.isNullOrEmpty(this.validMonth) || FlyTextUtils.isNullOrEmpty(this.validYear)) {
            enabled = false;
        } else {
            enabled = true;
        }
        creditCardEditView.setSubmitEnabled(enabled);
    }

    /**
     * cardId and agreed are left as they are, so a reset form can still be submitted as an edit of
     * the same card.
     */
    private void resetForm() {
        this.view.clearForm();
        this.view.setSubmitEnabled(false);
        this.cardNumber = "";
        this.validMonth = "";
        this.validYear = "";
        this.cardName = "";
    }

    private void editCard(String cardID, String bankName, String bankCode, String validyear, String validmonth) {
        // The arguments are the stored card id, the card name and the digits-only number. The
        // result is handled the same way as in addCard.
        ServiceRegistry.getInstance().memberCenterService.updateCreditCard(cardID, bankName, bankCode, validyear, validmonth).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse>>() {
            public void onSuccess(Response<WebApiCmdResponse> value) {
                CreditCardPresenterImpl.this.view.onCancel();
                if (value.isSuccessful() && value.body() != null) {
                    if (value.body().isResponseOK()) {
                        FlyApp.showToast(CreditCardPresenterImpl.this.view.getResources().getString(R.string.alert_edit_credit_card_success));
                        CreditCardPresenterImpl.this.view.finishWithResult(-1, CreditCardPresenterImpl.this.creditCardDto);
                        return;
                    }
                    CreditCardPresenterImpl.this.view.showError(value.body().getMessage());
                } else {
                    CreditCardPresenterImpl.this.view.showError(value.message());
                }
            }

            public void onError(Throwable e) {
                CreditCardPresenterImpl.this.view.onCancel();
                CreditCardPresenterImpl.this.view.showError(e.getMessage());
            }
        });
    }

    private void lookupBankName(String cardBin) {
        ServiceRegistry.getInstance().memberCenterService.getBankInfo(cardBin).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<BankInfoDTO>>>() {
            public void onSuccess(Response<WebApiCmdResponse<BankInfoDTO>> value) {
                CreditCardPresenterImpl.this.view.onCancel();
                // Only an OK response with valid data fills in the bank name. Any failure just
                // calls onCancel on the view and leaves the bank name unset.
                if (value.isSuccessful() && value.body() != null && ((WebApiCmdResponse) value.body()).isResponseOK() && ((WebApiCmdResponse) value.body()).isDataValid()) {
                    CreditCardPresenterImpl.this.view.setBankName(((BankInfoDTO) ((WebApiCmdResponse) value.body()).getData()).getBankName());
                    CreditCardPresenterImpl.this.creditCardDto.setBankName(((BankInfoDTO) ((WebApiCmdResponse) value.body()).getData()).getBankName());
                    return;
                }
                CreditCardPresenterImpl.this.view.onCancel();
            }

            public void onError(Throwable e) {
                CreditCardPresenterImpl.this.view.onCancel();
            }
        });
    }

    private void loadCard(String cardID) {
        ServiceRegistry.getInstance().memberCenterService.getCreditCard(cardID).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<UserCreditCardDTO>>>() {
            public void onSuccess(Response<WebApiCmdResponse<UserCreditCardDTO>> value) {
                CreditCardPresenterImpl.this.view.onCancel();
                if (value.isSuccessful() && value.body() != null && ((WebApiCmdResponse) value.body()).isResponseOK() && ((WebApiCmdResponse) value.body()).isDataValid()) {
                    // Only the card's tail is known, so the shown number is twelve X characters
                    // followed by that tail.
                    CreditCardPresenterImpl.this.view.setCardNumber("XXXXXXXXXXXX" + ((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getCardTail());
                    CreditCardPresenterImpl.this.view.setBankName(((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getCardName());
                    CreditCardPresenterImpl.this.view.setValidDate(((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getValidMonth(), ((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getValidYear());
                    CreditCardPresenterImpl.this.validMonth = ((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getValidMonth();
                    CreditCardPresenterImpl.this.validYear = ((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getValidYear();
                    CreditCardPresenterImpl.this.cardName = ((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getCardName();
                    // Next is enabled only when tail, month and year are all non-empty.
                    CreditCardPresenterImpl.this.view.setNextEnabled(!FlyTextUtils.isNullOrEmpty(((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getCardTail()) && !FlyTextUtils.isNullOrEmpty(((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getValidMonth()) && !FlyTextUtils.isNullOrEmpty(((UserCreditCardDTO) ((WebApiCmdResponse) value.body()).getData()).getValidYear()));
                    CreditCardPresenterImpl.this.cardLoaded = true;
                    CreditCardPresenterImpl.this.view.setSubmitEnabled(true);
                    // Submit is enabled while cardNumber stays empty. A submit without a newly
                    // typed number therefore sends an empty number to editCard, because the number
                    // check runs only when isEdit is true.
                    CreditCardPresenterImpl.this.cardNumber = "";
                }
            }

            public void onError(Throwable e) {
                CreditCardPresenterImpl.this.view.onCancel();
            }
        });
    }

    public void onCardFormReset() {
        // Form fields are cleared only when a fetched card is on screen. The card input is shown
        // in every case.
        if (this.cardLoaded) {
            this.cardLoaded = false;
            resetForm();
        }
        this.view.showCardInput();
    }

    public void onScanDismissed() {
        this.view.hideScanner();
    }

    public void onCardNumberChanged(String cardNumber) {
        // Input shorter than 16 characters is not stored. It clears cardNumber unless the form
        // holds loaded card data.
        if (this.cardLoaded && cardNumber.length() >= 16) {
            this.cardLoaded = false;
            resetForm();
        }
        if (cardNumber.length() >= 16) {
            this.cardNumber = cardNumber;
            updateSubmitEnabled();
        } else if (!this.cardLoaded) {
            this.cardNumber = "";
            updateSubmitEnabled();
        }
    }

    public void onComplete() {
    }

    public void onExpiryYearChanged(String expiryYear) {
        this.validYear = expiryYear;
        this.view.setValidDate(this.validMonth, expiryYear);
        updateSubmitEnabled();
    }

    public void onCvvChanged(String cvv) {
    }

    public void onExpiryMonthChanged(String expiryMonth) {
        try {
            String tmp = expiryMonth;
            // "3" becomes "03" and "12" stays as it is. Empty, null or non-numeric input throws
            // and falls back to "00", which counts as filled for updateSubmitEnabled.
            if (Integer.parseInt(tmp) < 10) {
                tmp = "0" + tmp;
            }
            expiryMonth = tmp;
        } catch (Exception e) {
            expiryMonth = "00";
        }
        this.validMonth = expiryMonth;
        // Refreshes the shown date and the submit state.
        this.view.setValidDate(this.validMonth, this.validYear);
        updateSubmitEnabled();
        // Focus moves on only after the month is stored and the submit state has been updated.
        this.view.focusNextField();
    }

    public void onCardScanned(CreditCard scanResult) {
        this.view.setCardScanVisible(false);
        // Separators are removed, so "4111 1111 1111 1111" is stored as "4111111111111111". The
        // number is kept and shown even when it then fails validation, in which case only a toast
        // appears.
        String scanCardNumber = scanResult.getFormattedCardNumber().replaceAll("[^0-9]", "");
        this.cardNumber = scanCardNumber;
        this.view.setCardNumber(scanCardNumber);
        if (FlyTextUtils.isValidCreditCard(scanCardNumber)) {
            if (scanResult.isExpiryValid()) {
                // For month 3 and year 2027, this gives "03" and "27". The expiry is set only when
                // the scan reports it as valid.
                this.validMonth = (scanResult.expiryMonth < 10 ? "0" : "") + scanResult.expiryMonth;
                this.validYear = String.valueOf(scanResult.expiryYear % 100);
                this.view.setValidDate(this.validMonth, this.validYear);
                this.view.setValidDate(this.validMonth, this.validYear);
            }
            updateSubmitEnabled();
            // The first six digits are looked up locally first. An empty result means no local
            // match, so the view is notified through onResult and a remote lookup follows.
            String bankName = FlyTextUtils.findBankName(scanCardNumber.substring(0, 6));
            if (!bankName.equals("")) {
                this.view.setBankName(bankName);
                this.creditCardDto.setBankName(bankName);
                return;
            }
            this.view.onResult("", false);
            lookupBankName(scanCardNumber.substring(0, 6));
            return;
        }
        FlyApp.showToast(this.view.getResources().getString(R.string.alert_credit_code_error));
    }

    public void onBankCodeEntered(String cardBin) {
        // Input that fails validation after non-digits are removed is ignored, and the bank name
        // stays unchanged.
        cardBin = cardBin.replaceAll("[^0-9]", "");
        if (FlyTextUtils.isValidCreditCard(cardBin)) {
            String bankName = FlyTextUtils.findBankName(cardBin.substring(0, 6));
            if (!bankName.equals("")) {
                this.view.setBankName(bankName);
                this.creditCardDto.setBankName(bankName);
                return;
            }
            this.view.onResult("", false);
            lookupBankName(cardBin.substring(0, 6));
        }
    }

    public void loadCardById(String cardId) {
        // With isEdit false, the id is stored for editCard and the card is fetched. With isEdit
        // true, the id is ignored and the form is cleared.
        if (!this.isEdit) {
            this.cardId = cardId;
            loadCard(cardId);
            return;
        }
        resetForm();
    }

    public void setAgreed(boolean agreed) {
        this.agreed = agreed;
    }

    public void onSubmit(String cardName) {
        // Non-digits are removed before validation, so a formatted number is counted by its
        // digits. For example, a number with 15 digits fails the isEdit check below.
        this.cardNumber = this.cardNumber.replaceAll("[^0-9]", "");
        try {
            if (this.isEdit) {
                if (this.cardNumber.length() < 16 || !FlyTextUtils.isValidCreditCard(this.cardNumber)) {
                    this.view.showError(this.view.getResources().getString(R.string.alert_credit_code_error));
                    return;
                }
            }
            // Both expiry parts must be non-empty. Otherwise alert_credit_limit_empty is shown and
            // nothing is sent.
            if (!(FlyTextUtils.isNullOrEmpty(this.validMonth) || FlyTextUtils.isNullOrEmpty(this.validYear))) {
                this.cardName = cardName;
                this.creditCardDto.setNumber(this.cardNumber);
                this.creditCardDto.setName(cardName);
                this.creditCardDto.setYear(this.validYear);
                this.creditCardDto.setMonth(this.validMonth);
                // With isEdit and isNewCard, an agreed form is added on the server, while one that
                // is not agreed closes with the filled DTO and makes no call. In every other case
                // agreement is required: isEdit adds the card, and the fetch flow updates the card
                // with cardId.
                if (this.isEdit && this.isNewCard) {
                    if (this.agreed) {
                        addCard(this.cardName, this.cardNumber, this.validYear, this.validMonth);
                        return;
                    } else {
                        this.view.finishWithResult(-1, this.creditCardDto);
                        return;
                    }
                } else if (this.agreed) {
                    if (this.isEdit) {
                        addCard(this.cardName, this.cardNumber, this.validYear, this.validMonth);
                    } else {
                        editCard(this.cardId, this.cardName, this.cardNumber, this.validYear, this.validMonth);
                    }
                } else {
                    this.view.showError(this.view.getResources().getString(R.string.alert_credit_agree));
                    return;
                }
                return;
            }
            this.view.showError(this.view.getResources().getString(R.string.alert_credit_limit_empty));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
