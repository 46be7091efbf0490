/*
 * Collects a payment card's number, expiry, CCV2, phone and name in a form, checks them, and sends
 * them for authorization before handing off to a web-view authorization page. Every input path
 * writes into the shared creditCard object: the focus-loss handlers, the month and year pickers,
 * the import path and the submit button. On submit the four validators run in order, a
 * confirmation dialog appears, MemberManager ensures a login, and only then does the PaymentApi
 * client send the card with authCallback. The attached Activity must implement
 * PaymentViewListener; it receives the result and also gets the results of the scan and import
 * screens started here.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.CreditCardAuthDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditCard;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardFacade;
import com.cysario.fly.membercenter.model.user.creditcard.CreditCardFacadeImpl;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.membercenter.setting.creditcard.BankInfoDTO;
import com.cysario.fly.membercenter.setting.creditcard.CardNumberMaskTransformation;
import com.cysario.fly.membercenter.setting.creditcard.CardNumberTextWatcher;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import io.card.payment.CardIOActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import retrofit2.Response;

public class CreditCardAuthFragment extends BaseFragment {

    private final String TAG = this.getClass().getName();
    /**
     * Set in onAttach from the host Activity and cleared in onDetach, so callbacks that arrive
     * after detaching check it for null before navigating.
     */
    private PaymentViewListener pageListener;
    /**
     * Created anew in each onCreateView and released in onDestroyView, so it lives only as long as
     * the view.
     */
    private PaymentApi authModel;
    /**
     * Created on demand the first time queryBankName runs; stays null until then.
     */
    private CreditCardFacade cardModel = null;
    private EditText numberField, dateField, ccv2Field, phoneField, nameField;
    /**
     * Holds the card being edited and is never null once setCard has run, because setCard replaces
     * null with an empty card; importCard may swap in a different instance.
     */
    private CysaRioPayCreditCard creditCard;
    /**
     * Both picker dialogs are built once on first use and reused afterwards, keeping their item
     * lists from that first build.
     */
    private PopDialog monthDialog;
    private PopDialog yearDialog;

    private final CysaRioPayPageEnum creditPage = CysaRioPayPageEnum.CreditCardAuth;

    /**
     * Result handler for the authorization request sent from the submit flow; both methods run
     * with whatever creditCard holds at the time the response arrives.
     */
    PaymentApi.CreditCardAuthResultCallback authCallback = new PaymentApi.CreditCardAuthResultCallback() {
        @Override
        public void onFailure(int apiStatusCode, int apiViewStatusCode, Void data, String message) {
            // The alert is skipped when isPageUnavailable reports true, and any exception while
            // building or showing it is only logged, so a late failure cannot crash the screen.
            try {
                if(isPageUnavailable() == false)
                    showAlert(FlyTextUtils.getErrorMessage(getContext(), message, apiStatusCode, apiViewStatusCode));
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }

        @Override
        public void onSuccess(int apiStatusCode, CreditCardAuthDTO dto, String requestUrl, ResponseInfo responseInfo) {
            // Nothing happens without a listener or a result object, which covers a response that
            // arrives after onDetach has cleared pageListener.
            if(pageListener != null && dto != null) {
                // When the server reports the card as already present, the user must confirm
                // before moving on; cancelling only dismisses the dialog and leaves the form on
                // screen.
                if (dto.isCardExist()) {
                    AlertDialogHelper helper = new AlertDialogHelper(getActivity());
                    String msg = getString(R.string.e7lifepay_credit_isexist_alert);
                    helper.setMessage(msg);
                    helper.setPositiveAndNegativeButtons(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Checked again because the dialog can stay open while the fragment
                            // detaches and pageListener becomes null.
                            if (pageListener != null) {
                                pageListener.showCreditCardAuth(dto, creditCard);
                                pageListener.navigateToPage(CysaRioPayPageEnum.WebViewAuth);
                            }
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    helper.show();
                } else {
                    // The listener receives the result together with the current card before being
                    // told to switch to the web-view authorization page; both calls happen in this
                    // order on either branch.
                    pageListener.showCreditCardAuth(dto, creditCard);
                    pageListener.navigateToPage(CysaRioPayPageEnum.WebViewAuth);
                }
            }
        }

    };

    /**
     * One listener shared by all five fields, dispatched on view id. Text is copied into
     * creditCard mostly on focus loss, so a field's latest edits reach the model only after it
     * loses focus or a validator rereads it.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.et_creditcard_number:
                    if (!hasFocus) {
                        EditText et = (EditText) view;
                        String number = et.getText().toString();
                        autoFillBankName(number);
                    }
                    break;

                // Gaining focus opens the month picker directly; losing focus only checks that the
                // date text is non-empty.
                case R.id.et_creditcard_date:
                    if (hasFocus) {
                        showMonthPicker();
                    } else {
                        validateDate();
                    }
                    break;

                case R.id.et_creditcard_ccv2:
                    if (!hasFocus) {
                        EditText et = (EditText) view;
                        // Stored here and stored again by validateCcv2, which reads the same field
                        // by id.
                        creditCard.setCcv2(et.getText().toString());
                        validateCcv2();
                    }
                    break;

                case R.id.et_creditcard_phone:
                    if (!hasFocus) {
                        EditText et = (EditText) view;
                        creditCard.setPhone(et.getText().toString());
                        validatePhone();
                    }
                    break;

                case R.id.et_creditcard_name:
                    if (!hasFocus) {
                        EditText et = (EditText) view;
                        creditCard.setName(et.getText().toString());
                    }
                    break;
            }
        }
    };

    /**
     * Month and year are stored separately on creditCard and the date field is redrawn from
     * getDateForShow after each, so the text reflects whatever halves have been chosen so far.
     */
    private void onMonthSelected(String month) {
        creditCard.setMonth(month);
        refreshDateField();
    }

    private void onYearSelected(String year) {
        creditCard.setYear(year);
        refreshDateField();
    }

    /**
     * Rereads the field, saves it into creditCard and sets the error message and border together.
     * Only the length is checked: "123" passes, while "12" or "1234" shows the CCV2 alert.
     */
    private boolean validateCcv2() {
        // 取得欄位輸入資料
        creditCard.setCcv2(getStringById(R.id.et_creditcard_ccv2));
        if (creditCard.getCcv2().length() != 3) {
            setMessageVisible(R.id.tv_creditcard_ccv2_msg, R.string.e7lifepay_credit_ccv2_alert, true);
            setFieldError(R.id.et_creditcard_ccv2, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_ccv2_msg, 0, false);
            setFieldError(R.id.et_creditcard_ccv2, false);
            return true;
        }
    }

    /**
     * Checks only the text in the date field, which is filled from the pickers; it does not
     * compare month or year against the current date.
     */
    private boolean validateDate() {
        String date = getStringById(R.id.et_creditcard_date);
        if (date.length() == 0) {
            setMessageVisible(R.id.tv_creditcard_date_msg, R.string.e7lifepay_credit_date_alert, true);
            setFieldError(R.id.et_creditcard_date, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_date_msg, 0, false);
            setFieldError(R.id.et_creditcard_date, false);
            return true;
        }
    }

    /**
     * Stores the field text with every non-digit removed, so a formatted entry such as "4111 1111
     * 1111 1111" becomes sixteen digits before the checks.
     */
    private boolean validateNumber() {
        creditCard.setNumber(getStringById(R.id.et_creditcard_number).replaceAll("[^0-9]", ""));
        // The card passes only with at least 16 digits and when FlyTextUtils.isValidCreditCard
        // accepts it; a 15-digit entry shows the number alert even if it would otherwise be valid.
        if (!(creditCard.getNumber().length() == 0) && (creditCard.getNumber().length() >= 16)
                && FlyTextUtils.isValidCreditCard(creditCard.getNumber())) {
            setMessageVisible(R.id.tv_creditcard_number_msg, 0, false);
            setFieldError(R.id.et_creditcard_number, false);
            return true;
        } else {
            setMessageVisible(R.id.tv_creditcard_number_msg, R.string.e7lifepay_credit_number_alert, true);
            setFieldError(R.id.et_creditcard_number, true);
            return false;
        }
    }

    /**
     * The phone must only be non-empty; no format or length rule is applied here.
     */
    private boolean validatePhone() {
        creditCard.setPhone(getStringById(R.id.et_creditcard_phone));
        if (creditCard.getPhone().length() == 0) {
            setMessageVisible(R.id.tv_creditcard_phone_msg, R.string.e7lifepay_credit_phone_alert, true);
            setFieldError(R.id.et_creditcard_phone, true);
            return false;
        } else {
            setMessageVisible(R.id.tv_creditcard_phone_msg, 0, false);
            setFieldError(R.id.et_creditcard_phone, false);
            return true;
        }
    }

    /**
     * Switches the field's background between a red-bordered and a gray-bordered shape; the id
     * must name an EditText that findCachedView can find, or the cast or call throws.
     */
    private void setFieldError(final int id, boolean hasError) throws NullPointerException, ClassCastException {
        EditText field = (EditText) findCachedView(id);
        int resId;
        if (hasError)
            resId = R.drawable.shape_corner_rent_white_with_red_line;
        else
            resId = R.drawable.shape_corner_rent_white_with_gray_line;
        field.setBackgroundResource(resId);
    }

    /**
     * Passing null as the transformation method removes the mask and shows the raw digits again.
     */
    private void setFieldMasked(final int id, boolean masked) {
        ((EditText) findCachedView(id)).setTransformationMethod(
                masked ? new CardNumberMaskTransformation() : null);
    }

    /**
     * Showing sets the text from the string resource and makes the view VISIBLE; hiding clears the
     * text and uses GONE, so callers pass 0 as the resource when hiding and it is never read.
     */
    private void setMessageVisible(final int messageViewId, final int stringResId, boolean visible)
            throws NullPointerException, ClassCastException {
        TextView tv = (TextView) findCachedView(messageViewId);
        int visibility;
        if (visible) {
            visibility = View.VISIBLE;
            tv.setText(stringResId);
        } else {
            visibility = View.GONE;
            tv.setText("");
        }
        tv.setVisibility(visibility);
    }

    /**
     * Launches the card.io scanner with expiry scanning required, CVV and postal-code prompts off,
     * and both the confirmation and manual-entry screens suppressed.
     */
    private void scanCard() {
        Intent scanIntent = new Intent(getActivity(), CardIOActivity.class);
        scanIntent.putExtra("io.card.payment.requireExpiry", true);
        scanIntent.putExtra("io.card.payment.scanExpiry", true);
        // Scanner text is requested in the Traditional Chinese, Taiwan locale.
        scanIntent.putExtra("io.card.payment.languageOrLocale", "zh-Hant_TW");
        scanIntent.putExtra("io.card.payment.guideColor", Color.RED);
        scanIntent.putExtra("io.card.payment.useCardIOLogo", false);
        scanIntent.putExtra("io.card.payment.hideLogo", true);
        scanIntent.putExtra("io.card.payment.requireCVV", false);
        scanIntent.putExtra("io.card.payment.requirePostalCode", false);
        scanIntent.putExtra("io.card.payment.suppressConfirmation", true);
        scanIntent.putExtra("io.card.payment.suppressManual", true);
        scanIntent.putExtra("io.card.payment.keepApplicationTheme", false);
        // The scan is started on the Activity from getActivity(), so the result with request code 10
        // arrives at that Activity's onActivityResult, not at this fragment.
        getActivity().startActivityForResult(scanIntent, 10);
        // Logged as an app view each time a scan is started.
        AnalyticsTracker.sendAppView("信用卡掃描");
    }

    /**
     * Fills the name field with a bank name looked up from the first six digits of the card
     * number, trying a local table first and falling back to a network query.
     */
    private void autoFillBankName(final String number) {
        // validateNumber also saves the digits into creditCard and shows or clears the number
        // error; returning here on failure means the six-digit substring below always has at least
        // 16 digits from the field to work on.
        if (!validateNumber()) return;
        final String cumber = number.replaceAll("[^0-9]", "");
        EditText nameView = (EditText) findCachedView(R.id.et_creditcard_name);
        String name = nameView.getText().toString().trim();

        // An existing name is never overwritten, so a value typed by the user or set by importCard
        // wins over the lookup.
        if (!name.isEmpty()) {
            return;
        }
        if (!FlyTextUtils.isValidCreditCard(cumber)) {
            return;
        }
        // The first six digits form the key for the lookup; an empty result means the local table
        // has no match and the server is asked instead.
        String bank = FlyTextUtils.findBankName(cumber.substring(0, 6));

        if (!bank.equals("")) {
            nameView.setText(bank);
        } else {
            queryBankName(cumber.substring(0, 6));
        }
    }

    /**
     * Looks up a bank name for a six-digit prefix from the member-center service and writes it
     * into the name field.
     */
    private void queryBankName(final String bin) {
        if (this.cardModel == null) {
            this.cardModel = new CreditCardFacadeImpl();
        }
        // The number field is disabled while the request is in flight so the number cannot change
        // under a pending lookup; both the success and the error path enable it again.
        findCachedView(R.id.et_creditcard_number).setEnabled(false);

        // The request runs on an I/O thread and the result is delivered on the main thread, which
        // lets the handlers below touch views directly.
        ServiceRegistry.getInstance().memberCenterService.getBankInfo(bin)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<BankInfoDTO>>>() {

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<BankInfoDTO>> response) {
                        // The name is set only when the HTTP call succeeded, a body exists and it
                        // reports both an OK response and valid data; any other outcome leaves the
                        // name field unchanged.
                        if (response.isSuccessful() && response.body() != null && response.body().isResponseOK() && response.body().isDataValid()) {
                            Activity topActivity = getActivity();
                            // If the Activity from getActivity() is gone or finishing, the view is not
                            // touched, and the method returns before the field is re-enabled.
                            if (topActivity == null || topActivity.isFinishing()) {
                                return;
                            }
                            ((EditText) findCachedView(R.id.et_creditcard_name)).setText(response.body().getData().getBankName());
                        }
                        // Reached on every successful response except the early return for a
                        // missing or finishing Activity.
                        findCachedView(R.id.et_creditcard_number).setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // A failed request leaves the name untouched and only restores input.
                        findCachedView(R.id.et_creditcard_number).setEnabled(true);
                    }
                });

    }

    /**
     * Opens the month list, building it on first use. Both gaining focus on the date field and
     * clicking it call this, so the isShowing check below stops a second copy from opening over
     * the first.
     */
    private void showMonthPicker() {
        // 按下月份欄位，秀出 "月" 的選單
        if (monthDialog == null) {
            monthDialog = new PopDialog(getActivity());
            monthDialog.setCanceledOnTouchOutside(true);
            monthDialog.setTitleText(getString(R.string.month));

            ArrayList<String> monthItems = new ArrayList<>();
            // Produces twelve entries, "01" through "12"; the clicked position indexes straight
            // into this array.
            for (int index = 1; index < 13; index++) {
                monthItems.add(String.format(Locale.getDefault(), "%02d", index));
            }
            String[] months = monthItems.toArray(new String[monthItems.size()]);
            // Choosing a month stores it, redraws the date field and chains straight into the year
            // picker, so a full date normally takes two taps.
            monthDialog.setItems(months, 0, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    onMonthSelected(months[arg2]);
                    // 選完月份接著選年份
                    showYearPicker();
                    monthDialog.dismiss();
                }

            });
            monthDialog.setCancelButton(getString(R.string.cancel), new PopDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(PopDialog dialog) {
                    monthDialog.dismiss();
                }
            });
        }
        if (monthDialog != null && !monthDialog.isShowing())
            monthDialog.show();
    }

    /**
     * Opens the two-digit year list, building it on first use from the clock at that moment.
     */
    private void showYearPicker() {
        // 秀出 "年" 的選單
        if (yearDialog == null) {
            yearDialog = new PopDialog(getActivity());
            yearDialog.setCanceledOnTouchOutside(true);
            yearDialog.setTitleText(getString(R.string.year));

            ArrayList<String> yearItems = new ArrayList<>();
            // The four-digit year is cut to its last two digits: a year ending in 31 gives
            // thisYear 31, and the loop adds 31 entries, "31" through "61".
            Calendar calendar = Calendar.getInstance();
            int thisYear = calendar.get(Calendar.YEAR);
            thisYear %= 100;
            for (int index = thisYear; index < thisYear + 31; index++) {
                yearItems.add(String.format(Locale.getDefault(), "%02d", index));
            }
            final String[] years = yearItems.toArray(new String[yearItems.size()]);
            yearDialog.setItems(years, 0, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    onYearSelected(years[arg2]);
                    yearDialog.dismiss();
                }

            });
            yearDialog.setCancelButton(getString(R.string.cancel), new PopDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(PopDialog dialog) {
                    yearDialog.dismiss();
                }
            });
        }
        if (yearDialog != null && !yearDialog.isShowing())
            yearDialog.show();
    }

    /**
     * Wires the form after inflation: binds the five fields, fills them from creditCard, attaches
     * focus and click handlers, and sets up the submit, import and scan actions.
     */
    private void bindViews() {
        numberField = (EditText) findCachedView(R.id.et_creditcard_number);
        dateField = (EditText) findCachedView(R.id.et_creditcard_date);
        ccv2Field = (EditText) findCachedView(R.id.et_creditcard_ccv2);
        phoneField = (EditText) findCachedView(R.id.et_creditcard_phone);
        nameField = (EditText) findCachedView(R.id.et_creditcard_name);

        // The number field gets the text watcher and the mask before its text is set from
        // creditCard, so the initial number passes through both.
        numberField.addTextChangedListener(new CardNumberTextWatcher());

        setFieldMasked(R.id.et_creditcard_number, true);

        numberField.setText(creditCard.getNumber());
        dateField.setText(creditCard.getDateForShow());
        ccv2Field.setText(creditCard.getCcv2());
        phoneField.setText(creditCard.getPhone());
        nameField.setText(creditCard.getName());

        // Attached after the fields are filled, so setting the initial text does not go through
        // the focus handlers.
        numberField.setOnFocusChangeListener(focusListener);
        dateField.setOnFocusChangeListener(focusListener);
        ccv2Field.setOnFocusChangeListener(focusListener);
        phoneField.setOnFocusChangeListener(focusListener);
        nameField.setOnFocusChangeListener(focusListener);

        // Clicking opens the picker even when the field already has focus and no focus change
        // fires.
        dateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMonthPicker();
            }
        });

        Button submitButton = (Button) findCachedView(R.id.btn_edit_creditcard_done);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The name is saved first because the name field is the only one that no
                    // validator rereads.
                    creditCard.setName(getStringById(R.id.et_creditcard_name));
                    // Validation stops at the first failing field, so only that field shows its
                    // error; fields after it keep whatever state they had before.
                    if (!validateNumber()) return;
                    if (!validateDate()) return;
                    if (!validateCcv2()) return;
                    if (!validatePhone()) return;

                    // After all four checks pass, the user must confirm before anything is sent.
                    AlertDialogHelper helperAlert = new AlertDialogHelper(getActivity());
                    String strAlertTitle = getString(R.string.e7lifepay_auth_alert_title);
                    String strAlert = getString(R.string.e7lifepay_auth_alert);
                    helperAlert.setTitle2(strAlertTitle);
                    helperAlert.setMessage(strAlert);
                    helperAlert.setPositiveAndNegativeButtons(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            String platform;
                            String memberId;
                            String deviceId;
                            // Platform, member ID and device key are read before the login check
                            // so the same values feed whichever login callback fires; a
                            // ClassCastException here is rethrown with a message naming the
                            // application class.
                            try {
                                platform = CysaRioPayConfig.getPlatform();
                                memberId = CysaRioPayConfig.getMemberID();
                                deviceId = (new CysaRioPayStorage(getActivity(), memberId)).getDeviceKey();
                            } catch (ClassCastException e1) {
                                throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
                            }

                            // The authorization request is sent from both onSuccess3 and
                            // onLoggedIn, with the same arguments taken from creditCard at that
                            // moment, so it goes out whether a login had to happen or the member
                            // was already logged in.
                            MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback() {
                                @Override
                                public void onSuccess3(int resultCode, LoginDTO loginDTO) {
                                    authModel.authorizeCreditCardWithInstallment(platform, memberId, creditCard.getPhone(), creditCard.getNumber(), creditCard.getDateParam(), creditCard.getCcv2(), 1, creditCard.getName(), deviceId, authCallback);
                                }

                                // A login error sends nothing and shows nothing; the form simply
                                // stays as it was.
                                @Override
                                public void onError2(int requestCode, int errorType, String message) {

                                }

                                @Override
                                public void onLoggedIn() {
                                    authModel.authorizeCreditCardWithInstallment(platform, memberId, creditCard.getPhone(), creditCard.getNumber(), creditCard.getDateParam(), creditCard.getCcv2(), 1, creditCard.getName(), deviceId, authCallback);
                                }
                            });
                            // The confirmation dialog closes as soon as the login check has been
                            // started, without waiting for the login or the authorization result.
                            arg0.dismiss();
                        }
                    }, getString(R.string.cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });
                    helperAlert.show();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

        });

        // 按下匯入信用卡
        TextView importButton = (TextView) findCachedView(R.id.tv_import);
        importButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openCardImport();
            }

        });

        // 按下掃描信用卡
        ImageView scanButton = (ImageView) findCachedView(R.id.iv_scan_credit_card);
        scanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                scanCard();
            }

        });

        // The import link and its group are shown only when MemberSettingHelper reports a positive
        // card count.
        LinearLayout importGroup = (LinearLayout) findCachedView(R.id.ll_import_group);
        importGroup.setVisibility(MemberSettingHelper.countTaishinCards() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Produces a fragment holding an empty card; callers can chain setCard to supply a prefilled
     * one.
     */
    public static CreditCardAuthFragment newInstance() {
        CreditCardAuthFragment fragment = new CreditCardAuthFragment();
        fragment.setCard(null);
        return fragment;
    }

    /**
     * Redraws the date text from creditCard, which formats whatever month and year it currently
     * holds.
     */
    private void refreshDateField() {
        ((EditText) findCachedView(R.id.et_creditcard_date)).setText(creditCard.getDateForShow());
    }

    /**
     * Opens the member center's card-choosing page; because it is started through the Activity,
     * the result with request code equal to the CreditCardManagement ordinal arrives at that
     * Activity rather than here.
     */
    private void openCardImport() {
        // 將Activity轉到信用卡管理
        Intent fragmentIntent = new Intent(getActivity(), MemberCenterSettingActivity.class);
        fragmentIntent.putExtra("setting_page_enum", SettingFragmentEnum.CreditCardE7PayChoose);
        getActivity().startActivityForResult(fragmentIntent, SettingFragmentEnum.CreditCardManagement.ordinal());
    }

    /**
     * Both keyboard helpers do nothing for a null view and rely on getActivity for the
     * input-method service, so they need the fragment to be attached.
     */
    private void hideKeyboard(View view) {
        if (view == null) return;
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focus is requested before the toggle so the keyboard targets this field's window.
     */
    private void showKeyboard(View view) {
        if (view == null) return;
        view.requestFocus();
        InputMethodManager imm =
                (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
    }

    /**
     * The API client is created before inflation; bindViews looks fields up with findCachedView
     * and runs only after setRootView has been given the inflated layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        authModel = new PaymentApiClient();
        View view = inflater.inflate(
                R.layout.cysario_pay_auth_fragment, container, false);

        setRootView(view);

        bindViews();

        return view;
    }

    /**
     * Releases the API client built in onCreateView; an exception during release is only logged so
     * that super.onDestroyView still runs.
     */
    @Override
    public void onDestroyView() {
        try {
            if (authModel != null)
                authModel.release();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        super.onDestroyView();
    }

    /**
     * Clearing the listener here is what the null checks in authCallback guard against.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        pageListener = null;
    }

    /**
     * Hides the keyboard for whichever of the five fields currently holds focus, checked in form
     * order; exceptions are only logged.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            EditText defaultFocusEt = null;
            if (numberField != null && numberField.isFocused())
                defaultFocusEt = numberField;
            else if (dateField != null && dateField.isFocused())
                defaultFocusEt = dateField;
            else if (ccv2Field != null && ccv2Field.isFocused())
                defaultFocusEt = ccv2Field;
            else if (phoneField != null && phoneField.isFocused())
                defaultFocusEt = phoneField;
            else if (nameField != null && nameField.isFocused())
                defaultFocusEt = nameField;
            if (defaultFocusEt != null)
                hideKeyboard(defaultFocusEt);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

    }

    /**
     * Runs after onCreateView has bound numberField, so the number field normally takes focus and
     * the keyboard once the view exists.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (numberField != null)
            showKeyboard(numberField);
    }

    /**
     * Returns this for chaining; a null card is replaced by a new empty one so creditCard is never
     * null.
     */
    public CreditCardAuthFragment setCard(CysaRioPayCreditCard card) {
        if (card == null)
            card = new CysaRioPayCreditCard();
        creditCard = card;
        return this;
    }

    /**
     * Fails fast with a ClassCastException when the host Activity does not implement
     * PaymentViewListener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            pageListener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }

    }

    /**
     * Fills the form from a card chosen elsewhere, but only when its number is valid and its
     * six-digit prefix maps to one fixed bank name; any other valid card only gets an alert, and
     * an invalid one is ignored silently.
     */
    public void importCard(final CysaRioPayCreditCard card) {
        if (!FlyTextUtils.isValidCreditCard(card.getNumber())) {
            return;
        }
        String bank = FlyTextUtils.findBankName(card.getNumber().substring(0, 6));
        if (bank.equals("台新銀行")) {
            // The imported card replaces creditCard entirely, so values entered before the import
            // are dropped from the model.
            creditCard = card;
            numberField.setText(card.getNumber());
            nameField.setText(creditCard.getName());
            // Runs after the name is filled, so the bank lookup only writes a name when the
            // imported card has none; it also reruns validateNumber on the number just placed in
            // the field.
            autoFillBankName(card.getNumber());
            dateField.setText(creditCard.getDateForShow());
            ccv2Field.setText(creditCard.getCcv2());
            phoneField.setText(creditCard.getPhone());
        } else {
            AlertDialogHelper helperAlert = new AlertDialogHelper(getActivity());
            String strAlertTitle = getString(R.string.e7lifepay_auth_import_alert_title);
            String strAlert = getString(R.string.e7lifepay_auth_import_alert);
            helperAlert.setTitle2(strAlertTitle);
            helperAlert.setMessage(strAlert);
            helperAlert.setCancelButton(getString(R.string.confirm));
            helperAlert.show();
        }
    }


    /**
     * Nothing extra is set up here; fields and models are prepared in onCreateView and onAttach.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
