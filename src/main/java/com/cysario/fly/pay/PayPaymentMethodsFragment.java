/*
 * Runs the discount-and-payment step of checkout. The user can apply one cash coupon (typed in, or
 * picked from a member list), spend shop money and dividend balances, pick a pay method, and
 * confirm. Every discount change ends in recalculatePayable, which recomputes payableAmount and,
 * from it, the pay method list and the next button. Confirming starts a small state machine,
 * advancePaymentState, whose steps may wait on server calls, dialogs or other activities and
 * resume through continuePaymentFlow, which does nothing while the state is unStart. Choices and
 * the server reply go into the shared PaymentTempDTO from the arguments, which is handed with a
 * PayStep to the attached PayCallback.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.AppPrefs;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NetUtility;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.masterpass.MasterPassWebViewActivity;
import com.cysario.fly.masterpass.model.MasterPassCardDTO;
import com.cysario.fly.masterpass.model.MasterPassPreCheckoutDTO;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.membercash.MemberCashActivity;
import com.cysario.fly.membercash.model.MemberCashDTO;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.CheckoutPresenter;
import com.cysario.fly.pay.model.DiscountAmountDTO;
import com.cysario.fly.pay.model.LinePayConfirmRequestDTO;
import com.cysario.fly.pay.model.MasterPassTransDataDTO;
import com.cysario.fly.pay.model.PayReplyCodeEnum;
import com.cysario.fly.pay.model.PayReplyDTO;
import com.cysario.fly.pay.model.PaymentDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.pay.model.PaymentView;
import com.cysario.fly.pay.model.ProductDeliveryType;
import com.cysario.fly.pay.view.PayMethodButtonView;
import com.cysario.fly.pay.view.PayNavigationView;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.welcome.model.CpaDTO;
import com.cysario.fly.widget.KeyboardAwareLinearLayout;
import com.cysario.fly.widget.PopDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import retrofit2.Response;

/**
 * Implements PaymentView.ResultListener so onCreateView can register it on the CheckoutPresenter
 * and onDetach can remove it again with cancelVerify.
 */
public class PayPaymentMethodsFragment extends BaseFragment implements PaymentView.ResultListener {
    private TextView shopMoneyRemainText;
    private EditText shopMoneyInput;

    private TextView dividendRemainText;
    private EditText dividendInput;

    private TextView shopMoneyMessage;
    private TextView dividendMessage;

    private TextView easyShopCashText;

    private Button payNextButton;
    private TextView totalCostText;
    private TextView discountCostText;

    private KeyboardAwareLinearLayout keyboardRootLayout;
    /**
     * Class name used as the tag for the warning that onActivityResult logs.
     */
    private String logTag = this.getClass().getName();

    /**
     * Set from the arguments in onAttach. It supplies the balances, the discount code list, the
     * MasterPass binding, ATM availability and the deal id used for coupon checks. A reload by
     * CheckOutLoadTask does not replace it; that result only refreshes the shop money balance and
     * goes to the listener.
     */
    private CheckOutDTO checkOutData;
    /**
     * Shared record of this step's choices and of the server reply. Parts are written as the user
     * acts, fillPaymentTemp overwrites the selections with their final values just before
     * submission, and the listener receives it together with the final PayStep.
     */
    private PaymentTempDTO paymentTemp;
    /**
     * Created in onCreateView. cashCheckCallback and this fragment are registered on it there and
     * removed again in onDetach.
     */
    private CheckoutPresenter paymentController;
    private CheckOutLoadTask checkOutTask;


    /**
     * Two card sources, picked by paymentTemp's credit data type: type 2 uses memberCreditCard and
     * type 1 uses userCreditCard. showSecurityCodeDialog and the Visa check both pick the card the
     * same way.
     */
    private MemberCenterSettingDTO.CreditCardDTO memberCreditCard;
    private UserCreditCardDTO userCreditCard;
    private TextView cashLabel;
    private EditText cashCodeInput;
    private TextView keyInCashValue;
    private ImageView chooseCheckIcon;
    private ImageView keyInCheckIcon;
    private TextView chooseCashValue;
    private LinearLayout cashGroupLayout;
    private PayMethodButtonView creditCardButton;
    private PayMethodButtonView atmButton;
    private PayMethodButtonView masterPassButton;
    private PayMethodButtonView linePayButton;
    /**
     * Set from bit 0x2000 of the verified coupon's flag. While a coupon is applied and a credit
     * card is chosen, it disables next through canProceed and makes the run check the card before
     * asking for the security code.
     */
    private boolean visaDebitOnly;
    private LinearLayout payMethodLayout;
    private PayMethodButtonView storePickUpButton;
    /**
     * True once a concrete card has been shown on the credit button. Until then a tap on the
     * credit check opens the card chooser instead of selecting CREDIT.
     */
    private boolean creditCardSelected;

    /**
     * Set in onAttach only when the activity implements PayCallback, and cleared in onDetach.
     * confirmPayment, the easy shop cash link and CheckOutLoadTask's result all do nothing while
     * it is null.
     */
    private PayCallback listener;

    /**
     * Steps of one confirm run, as advancePaymentState walks them. A run does not visit every
     * step: a non-credit method goes from checkCashCode through inputCreditCardSecurityCode
     * straight to sendingPaymentToServer without showing a dialog, and otp is handled the same way
     * as finish.
     */
    private enum PAYMENT_STATE {
        unStart,
        checkCashCode,
        checkingVisaDebit,
        inputCreditCardSecurityCode,
        gotoGetMasterPassPayData,
        sendPaymentToLinePay,
        sendingPaymentToServer,
        otp,

        finish,
    }

    /**
     * Which of the two coupon slots is meant: KEYIN is the typed code and CHOOSE is the one picked
     * from the member cash list. The int is the value paymentTemp stores as the cash selection.
     */
    private enum CASHCODE {
        NONE(0),
        KEYIN(1),
        CHOOSE(2),
        ;
        private int type;

        private CASHCODE(int type) { this.type = type; }
        /**
         * Maps a stored int back to a slot. Any unknown value, for example 7, yields NONE rather
         * than throwing, so a bad saved selection simply means no coupon.
         */
        public static CASHCODE typeToCode(int type) {
            for(CASHCODE code : CASHCODE.values()) {
                if(code.getType() == type) {
                    return code;
                }
            }
            return NONE;
        }

        public int getType() { return type; }
    }

    /**
     * The int is the value paymentTemp stores as the pay method selection. It is public because
     * the type is visible outside the fragment.
     */
    public enum PayMethodEnum {
        NONE(0),
        CREDIT(1),
        ATM(2),
        MasterPass(3),
        StorePickUp(4),
        LinePay(5);
        private int type;
        private PayMethodEnum(int type) { this.type = type; }
        /**
         * Linear search over the values. An unknown stored value, for example 9, gives NONE, which
         * restorePaymentState treats as no saved choice.
         */
        public static PayMethodEnum typeToCode(int type) {
            for(PayMethodEnum code : PayMethodEnum.values()) {
                if(code.getType() == type) {
                    return code;
                }
            }
            return NONE;
        }
        public int getType() { return type; }
    }

    /**
     * Where the current confirm run stands. unStart means no run is active: continuePaymentFlow is
     * then a no-op, so async callbacks that finish outside a run only update the screen.
     */
    private PAYMENT_STATE paymentState;
    /**
     * The result that finish reports to the listener. It stays PaymentMethods while the run still
     * waits on something, such as a hosted page URL without OTP; finish then reports nothing.
     */
    private PayActivity.PayStep payStep;
    /**
     * selectedPayMethod is cleared to NONE whenever payableAmount drops to 0 or below.
     * lastPayMethod keeps the user's choice so updatePayMethodSelection can restore it when the
     * amount rises again.
     */
    private PayMethodEnum selectedPayMethod;
    /**
     * Order price before any discount, read from paymentTemp. The coupon minimum and both spend
     * limits are measured against it.
     */
    private double totalPrice;
    /**
     * The typed code that last passed server verification; clearCashCode empties it. It is
     * compared with the text in the box to decide whether a new check is needed. keyInCashDiscount
     * holds its amount.
     */
    private String keyInCashCode;
    private double keyInCashDiscount;
    /**
     * The list-picked code that last passed verification. When it is empty, the slot's check icon
     * opens the member cash list instead of toggling.
     */
    private String chooseCashCode;
    private double chooseCashDiscount;
    /**
     * The slot whose discount recalculatePayable subtracts. Only one slot is applied at a time, so
     * two verified codes never stack.
     */
    private CASHCODE appliedCashCode;
    /**
     * The slot whose code is being verified, or will be. The text watcher sets KEYIN while the box
     * holds non-blank text. The check callbacks move it into appliedCashCode on success and clear
     * that slot on failure; both reset it to NONE.
     */
    private CASHCODE pendingCashCode;
    /**
     * Spendable balances, cut to whole units with (int) when loaded.
     */
    private double shopCashBalance;
    private double dividendBalance;
    /**
     * Amounts the user chose to spend. Each is capped by its balance and by the part of the price
     * the other discounts leave.
     */
    private double shopCashDiscount;
    private double dividendDiscount;
    /**
     * totalPrice minus the applied coupon, shop money and dividend. It can go below 0, for example
     * when a 600 coupon is applied to a 500 order, and canProceed and validatePayment both refuse
     * that.
     */
    private double payableAmount;
    /**
     * Survives a clear of selectedPayMethod; only selectPayMethod writes it.
     */
    private PayMethodEnum lastPayMethod;
    private PopDialog masterPassCardDialog;
    private ProgressDialog progressDialog;
    private PayMethodButtonView.PayMethodListener payMethodActionListener;
    private View.OnClickListener cashCheckListener;
    private View.OnClickListener cashClickListener;
    private MasterPassPreCheckoutDTO masterPassPreCheckout;
    /**
     * Display names built in loadMasterPassCards, index-aligned with the pre-checkout's card list.
     * It stays null until a pre-checkout with cards has loaded, and showMasterPassCardDialog and
     * updateMasterPassStatus use that to tell the two cases apart.
     */
    private String[] masterPassCardNames;
    AlertDialog securityCodeDialog;
    /**
     * True once a MasterPass card has been chosen. Until then the MasterPass check opens the card
     * dialog instead of selecting the method.
     */
    private boolean masterPassSelected;
    /**
     * The last pay method made visible during bindViews' setup calls. deselectPayMethodButton
     * hides that button's divider.
     */
    private PayMethodEnum visibleMethod = PayMethodEnum.NONE;
    /**
     * selectPayMethod only changes the check state of buttons whose flag is set.
     */
    private boolean creditVisible;
    private boolean atmVisible;
    private boolean masterPassVisible;
    private boolean linePayVisible;
    private boolean storePickUpVisible;
    /**
     * Index into both masterPassCardNames and the pre-checkout's card list. It defaults to the
     * card marked default, or to the saved selection when transaction data exists.
     */
    private int selectedMasterPassIndex;
    /**
     * Loaded in onAttach. Black marks the text of the active coupon slot and gray the inactive
     * one.
     */
    private int blackTextColor;
    private int grayTextColor;

    /**
     * Sets every selection to NONE and the state to unStart, and builds the listeners that
     * bindViews attaches. Nothing here touches views or arguments, because neither exists yet when
     * a fragment is constructed.
     */
    public PayPaymentMethodsFragment() {
        visibleMethod = PayMethodEnum.NONE;
        pendingCashCode = CASHCODE.NONE;
        appliedCashCode = CASHCODE.NONE;
        shopCashBalance = 0;
        dividendBalance = 0;
        shopCashDiscount = 0;
        dividendDiscount = 0;
        selectedPayMethod = PayMethodEnum.NONE;
        lastPayMethod = PayMethodEnum.NONE;
        paymentState = PAYMENT_STATE.unStart;
        payStep = PayActivity.PayStep.PaymentMethods;

        payMethodActionListener = new PayMethodButtonView.PayMethodListener() {
            @Override
            public void onCheckClick(int viewId) {
                PayMethodEnum method;
                // Credit and MasterPass need a concrete card first: without one, the tap opens the
                // chooser or the card dialog and leaves the selection unchanged. Tapping the
                // method that is already selected returns early, so selectPayMethod and its
                // paymentTemp write run only on a real change.
                if (viewId == R.id.btn_credit_card) {
                    if (!creditCardSelected) {
                        openCreditCardChooser();
                        return;
                    }
                    method = PayMethodEnum.CREDIT;
                    if (selectedPayMethod == method) {
                        return;
                    }
                } else if (viewId == R.id.btn_atm) {
                    method = PayMethodEnum.ATM;
                    if (selectedPayMethod == method) {
                        return;
                    }
                } else if (viewId == R.id.btn_masterpass) {
                    if (!masterPassSelected) {
                        showMasterPassCardDialog();
                        return;
                    }
                    method = PayMethodEnum.MasterPass;
                    if (selectedPayMethod == method) {
                        return;
                    }
                } else if (viewId == R.id.btn_store_pick_up) {
                    method = PayMethodEnum.StorePickUp;
                    if (selectedPayMethod == method) {
                        return;
                    }
                } else if (viewId == R.id.btn_line_pay) {
                    method = PayMethodEnum.LinePay;
                    if (selectedPayMethod == method) {
                        return;
                    }
                } else {
                    // Taps from any other view id are ignored.
                    return;
                }
                selectPayMethod(method);
            }

            @Override
            public void onContentClick(int viewId) {
                // Tapping the body of the credit or MasterPass button always opens the chooser, so
                // the card can be changed while the method stays selected. The other buttons have
                // no content action.
                if (viewId == R.id.btn_credit_card) {
                    openCreditCardChooser();
                } else if (viewId == R.id.btn_masterpass) {
                    showMasterPassCardDialog();
                }
            }
        };

        // The list-picked slot's label, value and arrow all open the member cash list.
        cashClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMemberCash();
            }
        };

        cashCheckListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int id = view.getId();

                // The typed slot's icon goes through toggleKeyInCash, which also starts
                // verification when the text is new.
                if (id == R.id.iv_check_cash_1) {
                    toggleKeyInCash();
                } else if (id == R.id.iv_check_cash_2) {
                    // Toggling the list-picked slot needs a verified code; without one the icon
                    // opens the member cash list. The switch moves NONE to CHOOSE, KEYIN to CHOOSE
                    // (graying and unfocusing the typed slot), and CHOOSE back to NONE, so only
                    // one slot is ever applied. No server call is made because the code was
                    // verified when it was picked.
                    if (chooseCashCode != null && !chooseCashCode.equals("")) {
                        switch (appliedCashCode) {
                            case NONE:
                                chooseCheckIcon.setActivated(true);
                                chooseCashValue.setVisibility(View.VISIBLE);
                                cashLabel.setTextColor(blackTextColor);
                                appliedCashCode = CASHCODE.CHOOSE;
                                break;

                            case KEYIN:
                                keyInCheckIcon.setActivated(false);
                                chooseCheckIcon.setActivated(true);
                                keyInCashValue.setVisibility(View.INVISIBLE);
                                chooseCashValue.setVisibility(View.VISIBLE);
                                cashCodeInput.setTextColor(grayTextColor);
                                cashCodeInput.clearFocus();
                                hideKeyboard(cashCodeInput);
                                cashLabel.setTextColor(blackTextColor);
                                appliedCashCode = CASHCODE.CHOOSE;
                                break;

                            case CHOOSE:
                                chooseCheckIcon.setActivated(false);
                                chooseCashValue.setVisibility(View.INVISIBLE);
                                cashLabel.setTextColor(grayTextColor);
                                appliedCashCode = CASHCODE.NONE;
                                break;
                        }
                        // A toggle changes which discount counts, so the payable amount, the
                        // method list and the next button are recomputed.
                        recalculatePayable();
                    } else {
                        openMemberCash();
                    }
                }
            }
        };

        // Shared failure path for coupon checks. It is registered on the presenter in onCreateView
        // and is also called directly by applyKeyInCashCode for an empty code. The message
        // argument is not shown; the alert always uses the fixed cash code failure text.
        cashCheckCallback = new PaymentView.MessageListener() {
            @Override
            public void onMessage(String message) {
                dismissProgress();
                // Clears the slot being checked and, if that slot is also the applied one, drops
                // the discount as well, so a failed re-check of the active code removes it from
                // the total.
                clearCashCode(pendingCashCode);
                if (pendingCashCode == appliedCashCode) {
                    appliedCashCode = CASHCODE.NONE;
                }
                pendingCashCode = CASHCODE.NONE;
                // Ends any confirm run, so a failure while at checkCashCode stops the payment.
                resetPaymentState();
                showErrorMessage(R.string.paymethods_msg_fail_to_check_cash_code);
            }
        };

    }
    private PaymentView.MessageListener cashCheckCallback;

    /**
     * Opens member settings on the card choosing page. The activity launches it, so the result
     * arrives at the activity's onActivityResult rather than this fragment's.
     */
    private void openCreditCardChooser() {
        Intent intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
        intent.putExtra("setting_page_enum", SettingFragmentEnum.CreditCardChoose);
        // The request code is the ordinal of CreditCardManagement, while the page extra asks for
        // CreditCardChoose.
        getActivity().startActivityForResult(intent, SettingFragmentEnum.CreditCardManagement.ordinal());
    }


    /**
     * With no card names yet, the button shows mode 2, the same mode updateMasterPassStatus uses
     * while loading, and the activity is asked to load the pre-checkout with true instead of
     * opening a dialog.
     */
    private void showMasterPassCardDialog() {
        if (masterPassCardNames == null || masterPassCardNames.length <= 0) {
            masterPassButton.setStatusMode(2);
            ((PayActivity) getActivity()).loadMasterPassPreCheckout(true);
            return;
        }

        // A new dialog is built on every call, with the current index preselected. Picking a row
        // selects that card and switches the method to MasterPass; cancel only closes the dialog.
        masterPassCardDialog = new PopDialog(getActivity());
        masterPassCardDialog.setCanceledOnTouchOutside(true);
        masterPassCardDialog.setTitleText(getString(R.string.masterpass_cards_title));
        masterPassCardDialog.setCancelButton(getString(R.string.cancel), new PopDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(PopDialog popDialog) {
                masterPassCardDialog.dismiss();
            }
        });
        masterPassCardDialog.setItems(masterPassCardNames,
                selectedMasterPassIndex,
                new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        selectMasterPassCard(position);
                        masterPassCardDialog.dismiss();
                    }
                });
        if (null != masterPassCardDialog && !masterPassCardDialog.isShowing()) {
            masterPassCardDialog.show();
        }
    }

    /**
     * Needs a bound wallet and a loaded pre-checkout. Otherwise nothing is launched and the state
     * stays at gotoGetMasterPassPayData until the next tap on next resets it.
     * selectedMasterPassIndex must be within the card list.
     */
    private void gotoMasterPassWebView() {
        if (checkOutData.isBindingMasterPass() && masterPassPreCheckout != null) {
            MasterPassCardDTO masterPassCard = masterPassPreCheckout.getCards().get(selectedMasterPassIndex);
            if (masterPassCard != null) {
                Intent intent = new Intent(getActivity(), MasterPassWebViewActivity.class);

                intent.putExtra("mode", MasterPassWebViewActivity.MasterPassMode.Pay.getValue());
                // The subtotal is sent as a whole-number string: a payableAmount of 650.7 goes out
                // as "650".
                intent.putExtra("SubTotal", String.valueOf((int)payableAmount));
                intent.putExtra("CardId", masterPassCard.getCardId());
                intent.putExtra("PrecheckoutTransactionId", masterPassPreCheckout.getPrecheckoutTransactionId());
                intent.putExtra("WalletName", masterPassPreCheckout.getWalletName());
                intent.putExtra("ConsumerWalletId", masterPassPreCheckout.getConsumerWalletId());

                // Launched from the activity with request code 0. The run moves on only when
                // onMasterPassDataReceived is called with valid data.
                getActivity().startActivityForResult(intent, 0);
            }
        }
    }

    /**
     * Rebuilds the screen from paymentTemp and checkOutData once the views are bound. Order
     * matters: the coupon, balances and price must be in place before recalculatePayable, and the
     * card list must load before the pay method is restored so a MasterPass choice can find its
     * name.
     */
    private void restorePaymentState() {
        appliedCashCode = CASHCODE.typeToCode(paymentTemp.getCashSelection());
        if (appliedCashCode == CASHCODE.KEYIN || appliedCashCode == CASHCODE.CHOOSE) {
            String cashCode = "";
            double discount = 0;

            // If no DiscountAmountDTO was saved, this throws and the slot falls back to NONE;
            // applyCashCoupon then only logs and recalculates.
            try {
                cashCode = paymentTemp.getCashCode();
                discount = paymentTemp.getDiscountAmountDTO().getDiscount();
            } catch (Exception e) {
                appliedCashCode = CASHCODE.NONE;
                LogUtils.logException(e);
            }

            applyCashCoupon(cashCode, discount, appliedCashCode);
        }

        // (int) drops the fraction: an SCash of 123.9 becomes a balance of 123.
        shopCashBalance = (int) checkOutData.getSCash();
        shopMoneyRemainText.setText(getString(R.string.brace_remain_money, (int) shopCashBalance));

        dividendBalance = (int) checkOutData.getBCash();
        dividendRemainText.setText(getString(R.string.brace_remain_money, (int) dividendBalance));


        totalPrice = paymentTemp.getPrice();
        totalCostText.setText(getString(R.string.order_money_format, (int) totalPrice));

        recalculatePayable();

        loadMasterPassCards();
        PayMethodEnum restoredPayMethod = PayMethodEnum.typeToCode(paymentTemp.getPayMethodSelection());
        selectedPayMethod = restoredPayMethod;
        List<UserCreditCardDTO> userCreditCards = checkOutData.getMemberCreditCardList();
        int ccdListCount = userCreditCards != null ? userCreditCards.size() : 0;
        // With no saved method but saved user cards, credit is preselected. For example, two saved
        // cards and no saved choice lead to CREDIT and to whichever card is flagged lastUsed.
        if (selectedPayMethod == PayMethodEnum.NONE && ccdListCount > 0) {
            selectedPayMethod = PayMethodEnum.CREDIT;
        }

        if (selectedPayMethod == PayMethodEnum.CREDIT) {
            // Only an empty card slot is filled. If no card is flagged lastUsed the slot stays
            // null, and with data type 1 setUserCreditCard returns early: CREDIT is still checked
            // below, but creditCardSelected stays false.
            if (paymentTemp.getUserCreditCardDTO() == null) {
                for (int i = 0; i < ccdListCount; ++i) {
                    if (userCreditCards.get(i).isLastUsed()) {
                        paymentTemp.setUserCreditCardDTO(userCreditCards.get(i));
                        break;
                    }
                }

            }

            // Credit data type 1: saved user card, 2: card from member settings
            PayMethodEnum method = PayMethodEnum.NONE;
            // Any other data type leaves method at NONE, so the selectPayMethod call below
            // unchecks every visible button.
            if (paymentTemp.getCreditDataType() == 1) {
                userCreditCard = paymentTemp.getUserCreditCardDTO();
                setUserCreditCard(userCreditCard);
                method = PayMethodEnum.CREDIT;
            } else if (paymentTemp.getCreditDataType() == 2) {
                memberCreditCard = paymentTemp.getCreditCardDTO();
                setMemberCreditCard(memberCreditCard);
                method = PayMethodEnum.CREDIT;
            }

            selectPayMethod(method);
            // Clearing the other method's flag makes its check tap open a chooser again instead of
            // selecting it with a card from an earlier session.
            masterPassSelected = false;
        } else if (selectedPayMethod == PayMethodEnum.ATM) {
            selectPayMethod(PayMethodEnum.ATM);
            creditCardSelected = false;
            masterPassSelected = false;
        } else if (selectedPayMethod == PayMethodEnum.MasterPass) {
            selectPayMethod(PayMethodEnum.MasterPass);
            creditCardSelected = false;
        } else if (selectedPayMethod == PayMethodEnum.StorePickUp) {
            selectPayMethod(PayMethodEnum.StorePickUp);
            creditCardSelected = false;
            masterPassSelected = false;
        } else if (selectedPayMethod == PayMethodEnum.LinePay) {
            selectPayMethod(PayMethodEnum.LinePay);
            creditCardSelected = false;
            masterPassSelected = false;
        }

        // MasterPass is taken only when no other method was restored, so a saved choice stays.
        if (((PayActivity) getActivity()).hasMasterPassPreCheckout()
                && (restoredPayMethod == PayMethodEnum.NONE || restoredPayMethod == PayMethodEnum.MasterPass)) {
            selectMasterPassCard(selectedMasterPassIndex);
        }
    }

    /**
     * Builds card names from the activity's pre-checkout when the wallet is bound. With no cards,
     * or no pre-checkout, the names keep their previous value, which is null on first load.
     */
    private void loadMasterPassCards() {
        if (checkOutData.isBindingMasterPass() && ((PayActivity) getActivity()).hasMasterPassPreCheckout()) {
            masterPassPreCheckout = ((PayActivity) getActivity()).getMasterPassPreCheckout();
            if (masterPassPreCheckout.getCards() != null && masterPassPreCheckout.getCards().size() > 0) {
                List<MasterPassCardDTO> cards = masterPassPreCheckout.getCards();
                masterPassCardNames = new String[cards.size()];
                for (int i = 0; i < cards.size(); ++i) {
                    MasterPassCardDTO card = cards.get(i);
                    // Name format is holder, dash, last four, then brand in brackets, for example
                    // "NAME-1234 (BRAND)".
                    masterPassCardNames[i] = card.getCardHolderName() + "-"
                            + card.getLastFour() + " ("
                            + card.getBrandName() + ")";
                    // If several cards are marked default, the last one wins.
                    if (card.isSelectedAsDefault()) {
                        selectedMasterPassIndex = i;
                    }
                }
                // Saved transaction data means a card was already used, so its saved index
                // overrides the default card.
                if (paymentTemp.getMasterPassTransDataDTO() != null) {
                    selectedMasterPassIndex = paymentTemp.getMasterPassSelection();
                }
            }
        }

        // Runs even when nothing was loaded, so the button always reflects the current loading
        // state.
        updateMasterPassStatus();
    }

    /**
     * True only when the package is found and its versionCode is at least 230. A missing package
     * throws NameNotFoundException, which leaves the result false.
     */
    private boolean isLineInstalled() {
        boolean installed = false;
        try {
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo("jp.naver.line.android", 0);

            if (230 <= packageInfo.versionCode) {
                installed = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // LINE is not installed
        }
        return installed;
    }

    /**
     * Posts the payment as JSON. The call runs on an io thread and the callbacks on the main
     * thread, so they can touch views. Every outcome re-enables next, closes the progress dialog
     * and resumes the run, which then reports the PayStep set here.
     */
    private void sendPayment(final PaymentDTO paymentDTO) {
        String postData = SystemUtility.getGson().toJson(paymentDTO);
        ServiceRegistry.getInstance().payService
                .makeOrderV2(postData)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<PayReplyDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        // A transport failure reports PayFailed with UnKnownError and the codes -1
                        // and -1000. Tracking is skipped on this path.
                        payNextButton.setEnabled(true);
                        dismissProgress();
                        paymentTemp.setReplyCode(PayReplyCodeEnum.UnKnownError.getValue());
                        paymentTemp.setReplyMessage(FlyTextUtils.withNetworkCode("請於訂單中確認您的購買資訊。", -1, -1000));
                        payStep = PayActivity.PayStep.PayFailed;
                        continuePaymentFlow();
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<PayReplyDTO>> response) {
                        payNextButton.setEnabled(true);
                        dismissProgress();
                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                paymentTemp.setPayReplyDTO(response.body().getData());
                                // There are three accepted outcomes. OTP stores the URL and
                                // reports OTP. A non-empty URL without OTP is stored and leaves
                                // payStep at PaymentMethods, so finish reports nothing and the
                                // sendPaymentToLinePay step can open it. An empty URL reports
                                // PaySuccess.
                                if (response.body().getData().isOTP()) {
                                    paymentTemp.setHppUrl(response.body().getData().getHppUrl());
                                    payStep = PayActivity.PayStep.OTP;
                                } else {
                                    if (!response.body().getData().getHppUrl().equals("")) {
                                        paymentTemp.setHppUrl(response.body().getData().getHppUrl());
                                    } else {
                                        payStep = PayActivity.PayStep.PaySuccess;
                                    }
                                }
                            } else {
                                // A refusal from the server keeps the server's own code and
                                // message, combined with the HTTP code.
                                paymentTemp.setReplyCode(response.body().getCode());
                                paymentTemp.setReplyMessage(
                                        FlyTextUtils.withNetworkCode(response.body().getMessage(),
                                                response.code(),
                                                response.body().getCode())
                                );
                                payStep = PayActivity.PayStep.PayFailed;
                            }
                        } else {
                            // A non-2xx status or an empty body uses Retrofit's status message and
                            // HTTP code, with reply code -1000, the same as the transport error
                            // path.
                            paymentTemp.setReplyCode(PayReplyCodeEnum.UnKnownError.getValue());
                            paymentTemp.setReplyMessage(
                                    FlyTextUtils.withNetworkCode(response.message(),
                                            response.code(),
                                            -1000)
                            );
                            payStep = PayActivity.PayStep.PayFailed;
                        }
                        // Tracking runs for every HTTP response, failed ones included;
                        // trackPayment uses an empty order id when no reply has been stored.
                        trackPayment();

                        continuePaymentFlow();
                    }
                });
    }

    /**
     * Arguments travel as Serializable under "check_out" and "payment_temp", the keys read back in
     * onAttach.
     */
    public static PayPaymentMethodsFragment newInstance(CheckOutDTO checkOutData, PaymentTempDTO tempDTO, int pageTheme) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("check_out", checkOutData);
        bundle.putSerializable("payment_temp", tempDTO);

        PayPaymentMethodsFragment payFragment = new PayPaymentMethodsFragment();
        payFragment.setArguments(bundle);
        payFragment.setPageTheme(pageTheme);
        return payFragment;
    }

    /**
     * Resumes a run but never starts one: at unStart advancePaymentState returns at once, so async
     * callbacks can call this whether or not a confirm is in progress.
     */
    private void continuePaymentFlow() {
        advancePaymentState(false);
    }

    /**
     * Each call does one step and usually chains into the next through continuePaymentFlow. Steps
     * that wait (server checks, dialogs, other activities) return, and their callback resumes the
     * run. Only confirmPayment passes true, which is the only way to leave unStart. Example, ATM
     * with no pending coupon: unStart, checkCashCode, inputCreditCardSecurityCode, then
     * sendingPaymentToServer with submitPayment; after the reply the run reaches finish, which
     * reports payStep.
     */
    private void advancePaymentState(boolean proceedToNext) {
        if (!proceedToNext && paymentState == PAYMENT_STATE.unStart) {
            return;
        }

        switch (paymentState) {
            case unStart:
                // A pending coupon is verified first through applyKeyInCashCode; for CHOOSE the
                // code comes from paymentTemp. On success the check callback calls
                // continuePaymentFlow, which picks up at checkCashCode. On failure the run is
                // reset.
                paymentState = PAYMENT_STATE.checkCashCode;
                if (pendingCashCode != CASHCODE.NONE) {
                    String code = "";
                    switch (pendingCashCode) {
                        case KEYIN:
                            code = cashCodeInput.getText().toString();
                            break;
                        case CHOOSE:
                            code = paymentTemp.getCashCode();
                            break;
                        default:
                            return;
                    }

                    applyKeyInCashCode(code);
                    return;
                }
                continuePaymentFlow();
                break;

            case checkCashCode:
                // A Visa-only coupon with a credit card requires checking the card first. A member
                // card (type 2) with a number is checked by the server. A user card passes only
                // when its cardType is 1. Every other case fails through
                // onVisaDebitChecked(false), which shows an alert and resets the run.
                if (appliedCashCode != CASHCODE.NONE && visaDebitOnly && creditCardSelected) {
                    // check Cash code applied and is Visa Debit
                    paymentState = PAYMENT_STATE.checkingVisaDebit;
                    showProgress(getString(R.string.paymethods_msg_check_visa_debit_procressing));
                    if (paymentTemp.getCreditDataType() == 2) {
                        if (memberCreditCard != null
                                && !FlyTextUtils.isNullOrEmpty(memberCreditCard.getNumber())) {
                            checkVisaDebit(memberCreditCard.getNumber());
                            return;
                        }
                    } else if (paymentTemp.getUserCreditCardDTO() != null
                            && paymentTemp.getUserCreditCardDTO().getCardType() == 1) {
                        onVisaDebitChecked(true);
                        return;
                    }
                    onVisaDebitChecked(false);
                } else {
                    // Without that restriction the method decides the path. Credit goes to the
                    // security code dialog, MasterPass to the wallet page, and LinePay straight to
                    // submission. Anything else (ATM, store pick-up, or no method when the amount
                    // is 0) skips the dialog and submits.
                    if (creditCardSelected && selectedPayMethod == PayMethodEnum.CREDIT) {
                        paymentState = PAYMENT_STATE.checkingVisaDebit;
                        continuePaymentFlow();
                    } else if (masterPassSelected && selectedPayMethod == PayMethodEnum.MasterPass) {
                        paymentState = PAYMENT_STATE.gotoGetMasterPassPayData;
                        continuePaymentFlow();
                    } else if (linePayVisible && selectedPayMethod == PayMethodEnum.LinePay) {
                        paymentState = PAYMENT_STATE.sendPaymentToLinePay;
                        submitPayment();
                    } else {
                        paymentState = PAYMENT_STATE.inputCreditCardSecurityCode;
                        continuePaymentFlow();
                    }
                }
                break;

            // Reached after the Visa check passes, or directly for plain credit. The dialog's
            // confirm re-enters through confirmPayment with the state already at
            // inputCreditCardSecurityCode.
            case checkingVisaDebit:
                paymentState = PAYMENT_STATE.inputCreditCardSecurityCode;
                showSecurityCodeDialog();
                break;

            // Submits the payment; the reply callback's continuePaymentFlow lands on
            // sendingPaymentToServer.
            case inputCreditCardSecurityCode:
                paymentState = PAYMENT_STATE.sendingPaymentToServer;
                submitPayment();
                break;

            // The run waits here until the wallet page returns. onMasterPassDataReceived sets
            // sendingPaymentToServer itself and submits.
            case gotoGetMasterPassPayData:
                gotoMasterPassWebView();
                break;

            // Resumed after the LinePay submit reply. A stored URL is opened with an ACTION_VIEW
            // intent and the run waits here for confirmLinePay, which sets sendingPaymentToServer.
            // Without a URL the reply already holds the result and the run goes on to finish.
            case sendPaymentToLinePay:
                if (!FlyTextUtils.isNullOrEmpty(paymentTemp.getHppUrl())) {

                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(paymentTemp.getHppUrl()));
                    startActivity(intent);
                    break;
                }

                paymentState = PAYMENT_STATE.sendingPaymentToServer;
                continuePaymentFlow();
                break;

            // Sits between submission and reporting; submit callbacks land here and move straight
            // on to finish.
            case sendingPaymentToServer:
                paymentState = PAYMENT_STATE.finish;
                continuePaymentFlow();
                break;

            // Reports only a settled result: while payStep is still PaymentMethods the state stays
            // as it is and nothing is sent. The state is reset to unStart before calling out, so
            // any continuePaymentFlow the listener triggers is a no-op.
            case otp:
            case finish:
                if (payStep != PayActivity.PayStep.PaymentMethods) {
                    paymentState = PAYMENT_STATE.unStart;
                    listener.onPayStepResult(payStep, paymentTemp);
                }
                break;
        }
    }

    /**
     * Toggles the soft keyboard for the view's window. Any exception, for example from a null
     * activity, is logged rather than thrown.
     */
    private void toggleKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInputFromWindow(view.getWindowToken(), 0, 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * These are the same three rules as validatePayment (whose Visa-only code rule holds only
     * before a run starts), in the same order. The two must change
     * together, or the button state and the alert will disagree. A payable amount of exactly 0
     * passes without a pay method.
     */
    private boolean canProceed() {
        if (appliedCashCode != CASHCODE.NONE && visaDebitOnly && creditCardSelected) {
            return false;
        } else if (payableAmount < 0) {
            return false;
        } else if (selectedPayMethod == PayMethodEnum.NONE && payableAmount > 0) {
            return false;
        }
        return true;


    }

    /**
     * Ends a run by returning to unStart. Callbacks that arrive later then only update the screen,
     * because continuePaymentFlow ignores unStart.
     */
    private void resetPaymentState() {
        paymentState = PAYMENT_STATE.unStart;
    }

    /**
     * visibleMethod changes only when the button is shown, so a hidden ATM button leaves the
     * previous value in place.
     */
    private void setAtmVisible(boolean visible){
        atmVisible = visible;
        if(visible){
            atmButton.setVisibility(View.VISIBLE);
            visibleMethod = PayMethodEnum.ATM;
        }else{
            atmButton.setVisibility(View.GONE);
        }
    }

    private void setCashGroupVisible(boolean visible){
        if(visible){
            cashGroupLayout.setVisibility(View.VISIBLE);
        }else{
            cashGroupLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Marks credit as visibleMethod whether or not it is shown. bindViews calls this first, so any
     * later visible method replaces it.
     */
    private void setCreditVisible(boolean visible){
        creditVisible = visible;
        visibleMethod = PayMethodEnum.CREDIT;
        if(visible){
            creditCardButton.setVisibility(View.VISIBLE);
        }else{
            creditCardButton.setVisibility(View.GONE);
        }
    }

    private void deselectPayMethodButton(){
        // Hide the divider of the last visible pay method button
        switch (visibleMethod){
            case CREDIT: creditCardButton.setDividerVisible(false);
                break;
            case ATM: atmButton.setDividerVisible(false);
                break;
            case MasterPass: masterPassButton.setDividerVisible(false);
                break;
            case StorePickUp: storePickUpButton.setDividerVisible(false);
                break;
            case LinePay: linePayButton.setDividerVisible(false);
                break;
        }

    }
    private void setLinePayVisible(boolean visible){
        linePayVisible = true;
        if(visible){
            linePayButton.setVisibility(View.VISIBLE);
            visibleMethod = PayMethodEnum.LinePay;
        }else{
            linePayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Mode 1 when card names exist. Without names, mode 2 while the activity reports loading and
     * mode 3 otherwise.
     */
    private void updateMasterPassStatus() {
        if (masterPassCardNames == null) {
            if (((PayActivity) getActivity()).isMasterPassLoading()) {
                masterPassButton.setStatusMode(2);
            } else {
                masterPassButton.setStatusMode(3);
            }
        } else {
            masterPassButton.setStatusMode(1);
        }
    }


    private void setMasterPassVisible(boolean visible){
        masterPassVisible = visible;
        if(visible){
            masterPassButton.setVisibility(View.VISIBLE);
            visibleMethod = PayMethodEnum.MasterPass;
        }else{
            masterPassButton.setVisibility(View.GONE);
        }
    }
    private void compareCashAmounts(double cash1, double cash2) {
        // The results are not used.
        int cash1Sign = cash1 > 0 ? 1 : cash1 == 0 ? 0 : -1;
        int cash2Sign = cash2 > 0 ? 1 : cash2 == 0 ? 0 : -1;
    }

    /**
     * At 0 or below no method is needed, so the selection is cleared and the list hidden with
     * INVISIBLE, which keeps its space. Above 0 the lastPayMethod button is checked again. For
     * example, a coupon covering the whole price brings payable to 0; removing it brings back the
     * earlier ATM choice. With lastPayMethod NONE nothing is checked.
     */
    private void updatePayMethodSelection() {
        if (payableAmount <= 0) {
            selectedPayMethod = PayMethodEnum.NONE;
            creditCardButton.setCheck(false);
            atmButton.setCheck(false);
            masterPassButton.setCheck(false);
            linePayButton.setCheck(false);
            storePickUpButton.setCheck(false);
            payMethodLayout.setVisibility(View.INVISIBLE);
        } else {
            payMethodLayout.setVisibility(View.VISIBLE);
            if (lastPayMethod == PayMethodEnum.CREDIT) {
                selectedPayMethod = lastPayMethod;
                creditCardButton.setCheck(true);
            } else if (lastPayMethod == PayMethodEnum.ATM) {
                selectedPayMethod = lastPayMethod;
                atmButton.setCheck(true);
            } else if (lastPayMethod == PayMethodEnum.MasterPass) {
                selectedPayMethod = lastPayMethod;
                masterPassButton.setCheck(true);
            } else if (lastPayMethod == PayMethodEnum.StorePickUp) {
                selectedPayMethod = lastPayMethod;
                storePickUpButton.setCheck(true);
            } else if (lastPayMethod == PayMethodEnum.LinePay) {
                selectedPayMethod = lastPayMethod;
                linePayButton.setCheck(true);
            }

        }
    }

    /**
     * Copies the screen's choices into paymentTemp just before submission. The saved code follows
     * appliedCashCode, so a verified but unapplied code is not sent.
     */
    private void fillPaymentTemp() {
        paymentTemp.setCashSelection(appliedCashCode.getType());
        paymentTemp.setCashCode(appliedCashCode == CASHCODE.KEYIN
                ? keyInCashCode
                : appliedCashCode == CASHCODE.CHOOSE
                ? chooseCashCode
                : "");

        paymentTemp.setPayMethodSelection(selectedPayMethod.getType());
        paymentTemp.setBCash(dividendDiscount);
        paymentTemp.setSCash(shopCashDiscount);
        // DiscountCost receives the payable amount after all discounts; trackPayment passes it on
        // as is.
        paymentTemp.setDiscountCost(payableAmount);
        AppPrefs prefs = new AppPrefs(getActivity());
        String appCPA = prefs.getAppCpaKey();
        List<CpaDTO> externalCPAs = prefs.getExternalCpaList();
        // The app's own key comes first when it is non-empty, then every external key in stored
        // order. For example, app key A with external keys B and C gives [A, B, C].
        List<String> combinedCPAs = new ArrayList<>();
        if (!FlyTextUtils.isNullOrEmpty(appCPA)) {
            combinedCPAs.add(appCPA);
        }
        for (int i = 0; i < externalCPAs.size(); ++i) {
            CpaDTO cpa = externalCPAs.get(i);
            combinedCPAs.add(cpa.getCpaKey());
        }
        paymentTemp.setCpaList(combinedCPAs);
        paymentTemp.setDeviceId(SystemUtility.getDeviceId2(getContext()));

    }

    private void setupStorePickUp() {
        // Store pick-up payment for FamilyMart or 7-11 deliveries
        if(paymentTemp.getProductDeliveryType() == ProductDeliveryType.Fami){
            storePickUpButton.setName(getString(R.string.paymethods_pay_by_fami));
            storePickUpButton.setVisibility(View.VISIBLE);
            storePickUpVisible = true;
            visibleMethod = PayMethodEnum.StorePickUp;
        }else if(paymentTemp.getProductDeliveryType() == ProductDeliveryType.SevenEleven){
            storePickUpButton.setName(getString(R.string.paymethods_pay_by_7_11));
            storePickUpButton.setVisibility(View.VISIBLE);
            storePickUpVisible = true;
            visibleMethod = PayMethodEnum.StorePickUp;
        }else{
            // Any other delivery type hides the button and clears its flag, so selectPayMethod
            // leaves it alone.
            storePickUpButton.setVisibility(View.GONE);
            storePickUpVisible = false;
        }
    }

    /**
     * Finds every view, wires the listeners and sets method visibility from checkOutData, which
     * onAttach must already have set. restorePaymentState runs after this and depends on the
     * fields assigned here.
     */
    private void bindViews(View view) {

        PayNavigationView navigationView = (PayNavigationView) view.findViewById(R.id.payNavigationView);
        navigationView.setStep(PayActivity.PayStep.PaymentMethods.getValue());

        keyboardRootLayout = (KeyboardAwareLinearLayout) view.findViewById(R.id.kal_root_group);
        // Hiding the keyboard counts as finishing an edit. During a run, with the box still
        // showing the verified typed code, nothing happens. A pending typed code is verified.
        // Otherwise, any positive shop money or dividend amount gets its message shown and a
        // recalculation.
        keyboardRootLayout.setOnKeyboardHiddenListener(new KeyboardAwareLinearLayout.OnKeyboardHiddenListener() {
            @Override
            public void onKeyboardHidden() {
                if (paymentState != PAYMENT_STATE.unStart
                        && cashCodeInput.getText().toString().equals(keyInCashCode)) {
                    return;
                }
                // The verification here happens outside a run, so its success only updates the
                // screen.
                if (pendingCashCode == CASHCODE.KEYIN) {
                    applyKeyInCashCode(cashCodeInput.getText().toString());
                } else {
                    boolean changed;
                    changed = shopCashDiscount > 0;
                    if (shopCashDiscount > 0) {
                        shopMoneyMessage.setVisibility(View.VISIBLE);
                        shopMoneyMessage.setText(getString(R.string.paymethods_discount_by_shop_money_overage) + (int) shopCashDiscount);
                    }

                    changed |= dividendDiscount > 0;
                    if (dividendDiscount > 0) {
                        dividendMessage.setVisibility(View.VISIBLE);
                        dividendMessage.setText(getString(R.string.paymethods_discount_by_dividend_overage) + (int) dividendDiscount);
                    }

                    if (changed) {
                        recalculatePayable();
                    }
                }

            }
        });

        // Cash
        cashGroupLayout = (LinearLayout) view.findViewById(R.id.ll_cash_group);

        // Cash 2
        chooseCheckIcon = (ImageView) view.findViewById(R.id.iv_check_cash_2);
        cashLabel = (TextView) view.findViewById(R.id.tv_cash);
        chooseCashValue = (TextView) view.findViewById(R.id.tv_cash_num2);
        chooseCheckIcon.setOnClickListener(cashCheckListener);
        cashLabel.setOnClickListener(cashClickListener);
        chooseCashValue.setOnClickListener(cashClickListener);
        view.findViewById(R.id.iv_arrow2).setOnClickListener(cashClickListener);

        // Cash 1
        keyInCheckIcon = (ImageView) view.findViewById(R.id.iv_check_cash_1);
        cashCodeInput = (EditText) view.findViewById(R.id.et_input_cash);
        keyInCashValue = (TextView) view.findViewById(R.id.tv_cash_num1);
        keyInCheckIcon.setOnClickListener(cashCheckListener);

        // Enter on key-up applies or toggles the typed code and hides the keyboard. Returning true
        // consumes the key, so the box gets no other Enter handling.
        cashCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        toggleKeyInCash();
                        hideKeyboard(view);
                        return true;
                    }
                }
                return false;
            }
        });
        cashCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtils.logObject("TEST onTextChanged");
                // Any non-blank text marks the typed slot pending, to be verified on the next
                // confirm or keyboard hide. Clearing the box drops pending to NONE without
                // touching an already applied code.
                pendingCashCode = !FlyTextUtils.isNullOrEmpty(s.toString().trim()) ? CASHCODE.KEYIN : CASHCODE.NONE;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        LinearLayout discountGroup = (LinearLayout) view.findViewById(R.id.ll_pay_discount_group);

        RelativeLayout shopMoneyOverageGroup = (RelativeLayout) view.findViewById(R.id.rl_shop_money_overage_group);
        shopMoneyInput = (EditText) view.findViewById(R.id.et_shop_money_overage);
        shopMoneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString().trim();
                if (!FlyTextUtils.isNullOrEmpty(string)) {
                    // The amount is clamped to the balance and to maxShopDiscount. Example: total
                    // 1000, no coupon, dividend 300, balance 900, input 800; the limit is 1000
                    // minus 300, which is 700, so 700 is kept.
                    int amount = Integer.parseInt(string);
                    int constrainedAmount = Math.min(Math.min(amount, (int) shopCashBalance), (int) maxShopDiscount());
                    shopCashDiscount = constrainedAmount;
                    if (amount != constrainedAmount) {
                        // Writing the clamped value fires this watcher again, where the value now
                        // equals its limit and the loop stops.
                        shopMoneyInput.setText(String.valueOf(constrainedAmount));
                    }
                } else {
                    shopCashDiscount = 0;
                }
                recalculatePayable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        shopMoneyInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // The message appears only for a positive amount; Enter always hides the
                        // keyboard and consumes the key.
                        if (shopCashDiscount > 0) {
                            shopMoneyMessage.setVisibility(View.VISIBLE);
                            shopMoneyMessage.setText(getString(R.string.paymethods_discount_by_shop_money_overage)
                                    + (int) shopCashDiscount);
                            recalculatePayable();
                        }
                        hideKeyboard(view);
                        return true;
                    }
                }
                return false;
            }
        });
        shopMoneyRemainText = (TextView) view.findViewById(R.id.tv_shop_money_overage);
        shopMoneyMessage = (TextView) view.findViewById(R.id.tv_shop_money_overage_message);
        shopMoneyMessage.setVisibility(View.INVISIBLE);
        shopMoneyMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the message hides it and reopens the input with the keyboard for
                // editing.
                shopMoneyMessage.setVisibility(View.INVISIBLE);
                shopMoneyInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(shopMoneyInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        easyShopCashText = (TextView) view.findViewById(R.id.tv_pay_easy_shop_money);
        easyShopCashText.getPaint().setUnderlineText(true);
        easyShopCashText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens only while a listener is attached. 1219 is the request code that onActivityResult
                // checks.
                if (null != listener) {
                    Intent intent = new Intent(getActivity(), PayEasyShopCashActivity.class);
                    startActivityForResult(intent, 1219);
                }
            }
        });
        // Dividend
        RelativeLayout dividendOverageGroup = (RelativeLayout) view.findViewById(R.id.rl_dividend_overage_group);
        dividendInput = (EditText) view.findViewById(R.id.et_dividend_overage);
        dividendInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String string = s.toString().trim();
                if (!FlyTextUtils.isNullOrEmpty(string)) {
                    // Same clamping as shop money. Example: total 1000, typed coupon 100, shop
                    // money 200, balance 5000, input 900; maxDividendDiscount gives 700, so 700 is
                    // written back.
                    int amount = Integer.parseInt(string);
                    int constrainedAmount = Math.min(Math.min(amount, (int) dividendBalance), (int) maxDividendDiscount());
                    dividendDiscount = constrainedAmount;
                    if (amount != constrainedAmount) {
                        dividendInput.setText(String.valueOf(constrainedAmount));
                    }
                } else {
                    dividendDiscount = 0;
                }
                recalculatePayable();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        dividendInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        if (dividendDiscount > 0) {
                            dividendMessage.setVisibility(View.VISIBLE);
                            dividendMessage.setText(getString(R.string.paymethods_discount_by_dividend_overage)
                                    + (int) dividendDiscount);
                            recalculatePayable();
                        }
                        hideKeyboard(view);
                        return true;
                    }
                }
                return false;
            }
        });
        dividendRemainText = (TextView) view.findViewById(R.id.tv_dividend_overage);
        dividendMessage = (TextView) view.findViewById(R.id.tv_dividend_overage_message);
        dividendMessage.setVisibility(View.INVISIBLE);
        dividendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dividendMessage.setVisibility(View.INVISIBLE);
                dividendInput.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(dividendInput, InputMethodManager.SHOW_IMPLICIT);
            }
        });

        // Pay methods
        payMethodLayout = (LinearLayout) view.findViewById(R.id.ll_pay_method);
        creditCardButton = (PayMethodButtonView) view.findViewById(R.id.btn_credit_card);
        creditCardButton.setOnActionListener(payMethodActionListener);
        storePickUpButton = (PayMethodButtonView) view.findViewById(R.id.btn_store_pick_up);
        storePickUpButton.setOnActionListener(payMethodActionListener);
        atmButton = (PayMethodButtonView) view.findViewById(R.id.btn_atm);
        atmButton.setOnActionListener(payMethodActionListener);
        masterPassButton = (PayMethodButtonView) view.findViewById(R.id.btn_masterpass);
        masterPassButton.setOnActionListener(payMethodActionListener);
        linePayButton = (PayMethodButtonView) view.findViewById(R.id.btn_line_pay);
        linePayButton.setOnActionListener(payMethodActionListener);
        view.findViewById(R.id.divider_pay_discount);

        // Pay details
        totalCostText = (TextView) view.findViewById(R.id.tv_total_cost);
        discountCostText = (TextView) view.findViewById(R.id.tv_discount_cost);

        TextView optionalMessageView = (TextView) view.findViewById(R.id.tvOptionalMessage);
        payNextButton = (Button) view.findViewById(R.id.pay_next);
        payNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsTracker.sendEventNoParams("17檔次-優惠與付款","確認");
                // Every tap starts a fresh run from unStart, dropping any run left waiting, for
                // example on the wallet page or at finish.
                resetPaymentState();
                confirmPayment();
            }
        });

        // Base on the settings from checkOutData...

        setCashGroupVisible(checkOutData.isDiscountCodeUsed());

        compareCashAmounts(checkOutData.getSCash(), checkOutData.getBCash());

        // Order matters for visibleMethod: each later visible method replaces the earlier one, and
        // deselectPayMethodButton must come last to read the final value.
        setCreditVisible(true);
        setupStorePickUp();
        setAtmVisible(checkOutData.isATMAvailable());
        setMasterPassVisible(checkOutData.isBindingMasterPass());
        setLinePayVisible(isLineInstalled());
        deselectPayMethodButton();
    }

    /**
     * Guards come first. The card object for the current credit data type must exist, or the run
     * resets without a message. Its data must be valid, or an alert is shown and the run resets.
     */
    private void showSecurityCodeDialog() {

        if ((paymentTemp.getCreditDataType() == 2 && memberCreditCard == null) ||
                (paymentTemp.getCreditDataType() == 1 && userCreditCard == null)) {
            resetPaymentState();
            return;
        }
        if ((paymentTemp.getCreditDataType() == 2 && !memberCreditCard.isDataValid()) ||
                (paymentTemp.getCreditDataType() == 1 && !userCreditCard.isDataValid())) {
            AlertDialogHelper alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setMessage(getString(R.string.paymethods_msg_credit_card_info_invalid));
            alert.setCancelButton(getString(R.string.confirm));
            alert.show();
            resetPaymentState();
            return;
        }
        // A throwaway parent lets the layout's parameters resolve without attaching the view; the
        // dialog then hosts it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pay_credit_card_security_code, new LinearLayout(getActivity()), false);
        String displayName = "";
        String numberLast4 = "";

        if (paymentTemp.getCreditDataType() == 2) {
            displayName = memberCreditCard.getName();
            numberLast4 = memberCreditCard.getMaskedNumber();
        } else {
            displayName = userCreditCard.getCardName();
            numberLast4 = userCreditCard.getMaskedNumber();
        }


        securityCodeDialog = new AlertDialog.Builder(getActivity()).create();
        securityCodeDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // Back and outside taps cannot close it, so the run leaves this step only through confirm,
        // Enter or cancel.
        securityCodeDialog.setCancelable(false);
        securityCodeDialog.setTitle(getString(R.string.paymethods_plz_fill_credit_card_check_code));

        securityCodeDialog.setView(view);
        ((TextView) view.findViewById(R.id.txt_pay_credit_card_bank_name)).setText(displayName);
        ((TextView) view.findViewById(R.id.txt_pay_credit_card_number)).setText(numberLast4);
        final EditText securityCodeInput = (EditText) view.findViewById(R.id.edt_pay_security_code);
        securityCodeInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        // Enter confirms like the positive button. The explicit dismiss is needed
                        // because a key press does not close an AlertDialog the way its buttons
                        // do.
                        confirmSecurityCode(securityCodeInput);
                        securityCodeDialog.dismiss();
                        return true;
                    }
                }
                return false;
            }
        });
        // The dialog closes by itself after a button click, so only the code handling is needed
        // here.
        securityCodeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmSecurityCode(securityCodeInput);
            }
        });
        securityCodeDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hideKeyboard(securityCodeInput);
                // Re-enables next, which the Visa check path disabled, and ends the run.
                payNextButton.setEnabled(true);
                dialogInterface.dismiss();
                resetPaymentState();
            }
        });
        securityCodeDialog.show();
    }

    private void showErrorMessage(int resId) {
        AlertDialogHelper alert = new AlertDialogHelper(getActivity());
        alert.setMessage(getString(resId));
        alert.setCancelButton(getString(R.string.confirm));
        alert.show();
    }

    /**
     * A new dialog is created on every call and replaces the reference; dismissProgress closes
     * only the latest one.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Asks the server whether the card number is Visa. The data is re-parsed from its string form
     * as a JSON object and must hold a boolean IsVisa. A non-Visa card, a refused response and a
     * transport error all alert and reset. A pass disables next and continues to the security code
     * dialog.
     */
    private void checkVisaDebit(String number) {
        ServiceRegistry.getInstance().payService
                .checkVisaCard(number)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<Object>>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        resetPaymentState();
                        AlertDialogHelper alert = new AlertDialogHelper(getActivity());
                        alert.setTitle2(getString(R.string.error));
                        alert.setMessage(getString(R.string.paymethods_msg_fail_to_check_visa_debit));
                        alert.setCancelButton(getString(R.string.confirm));
                        alert.show();
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<Object>> response) {
                        dismissProgress();

                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            JsonParser parser = new JsonParser();

                            // The response data is typed as Object, so it is turned back into JSON
                            // text before reading the field.
                            JsonObject json = (JsonObject)parser.parse(response.body().getData().toString());

                            boolean isVisa = json.get("IsVisa").getAsBoolean();

                            if (!isVisa) {
                                resetPaymentState();
                                AlertDialogHelper alert = new AlertDialogHelper(getActivity());
                                alert.setTitle2(getString(R.string.error));
                                alert.setMessage(getString(R.string.paymethods_msg_its_visa_cash_coupon));
                                alert.setCancelButton(getString(R.string.confirm));
                                alert.show();
                                return;
                            }

                            // Same outcome as onVisaDebitChecked(true): next stays disabled until
                            // the security code step finishes or is cancelled.
                            payNextButton.setEnabled(false);
                            continuePaymentFlow();

                        } else {
                            resetPaymentState();
                            AlertDialogHelper alert = new AlertDialogHelper(getActivity());
                            alert.setTitle2(getString(R.string.error));
                            alert.setMessage(getString(R.string.paymethods_msg_fail_to_check_visa_debit));
                            alert.setCancelButton(getString(R.string.confirm));
                            alert.show();
                        }
                    }
                });

    }

    /**
     * Reloads checkout data in the background. Only the shop money balance and the listener see
     * the result.
     */
    public void loadCheckOut(UUID bid) {
        CheckOutLoadTask task = new CheckOutLoadTask();
        task.setBid(bid);
        checkOutTask = task;
        task.execute();
    }

    /**
     * The single place where payableAmount is computed; every discount change and toggle ends here
     * so the total text, the method list and the next button stay in step. Example: total 1000,
     * applied typed coupon 100, shop money 200, dividend 50 gives 650, and the text shows the
     * whole-number part.
     */
    private synchronized void recalculatePayable() {
        double amount = totalPrice;

        if(appliedCashCode == CASHCODE.KEYIN){
             amount = amount - keyInCashDiscount;
        }else if(appliedCashCode == CASHCODE.CHOOSE){
            amount = amount - chooseCashDiscount;
        }
        payableAmount = amount - shopCashDiscount - dividendDiscount;
        discountCostText.setText(String.valueOf((int) payableAmount));

        updatePayMethodSelection();

        updateNextButton();
    }

    /**
     * Verifies the code against the deal id. Success stores the flag, discount and code and
     * resumes any run. Failure clears the pending slot and resets.
     */
    private void checkCashCode(String code, UUID bid) {

        ServiceRegistry.getInstance().payService
                .getDiscountAmount(code, bid.toString())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<DiscountAmountDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        clearCashCode(pendingCashCode);
                        if (pendingCashCode == appliedCashCode) {
                            appliedCashCode = CASHCODE.NONE;
                        }
                        pendingCashCode = CASHCODE.NONE;
                        resetPaymentState();
                        showErrorMessage(R.string.paymethods_msg_fail_to_check_cash_code);
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<DiscountAmountDTO>> response) {
                        dismissProgress();
                        if (response.isSuccessful() && response.body() != null
                                && response.body().isResponseOK() && response.body().isDataValid()) {
                            // validateDiscountCode shows its own alert, so the invalid branch adds
                            // no second message.
                            boolean isValid = validateDiscountCode(response.body().getData().getDiscount(),
                                    response.body().getData().getMinimum());
                            if (isValid) {
                                long flag = response.body().getData().getFlag();
                                // Each verified coupon sets visaDebitOnly anew, so a later coupon
                                // without the bit lifts the restriction.
                                visaDebitOnly = (flag & 0x2000) > 0;
                                appliedCashCode = pendingCashCode;
                                pendingCashCode = CASHCODE.NONE;
                                applyCashCoupon(code, response.body().getData().getDiscount(), appliedCashCode);
                                paymentTemp.setDiscountAmountDTO(response.body().getData());
                                paymentTemp.setCashCode(code);
                                // Resumes a run waiting at checkCashCode; outside a run this does
                                // nothing.
                                continuePaymentFlow();
                            } else {
                                clearCashCode(pendingCashCode);
                                if (pendingCashCode == appliedCashCode) {
                                    appliedCashCode = CASHCODE.NONE;
                                }
                                pendingCashCode = CASHCODE.NONE;
                                resetPaymentState();
                                return;
                            }
                        } else {
                            clearCashCode(pendingCashCode);
                            if (pendingCashCode == appliedCashCode) {
                                appliedCashCode = CASHCODE.NONE;
                            }
                            pendingCashCode = CASHCODE.NONE;
                            resetPaymentState();
                            showErrorMessage(R.string.paymethods_msg_fail_to_check_cash_code);
                        }
                    }
                });

    }

    /**
     * Empties one slot's code and discount and grays its widgets; NONE only recalculates. It does
     * not change appliedCashCode, so callers reset that themselves.
     */
    public void clearCashCode(CASHCODE code) {
        switch (code) {
            case KEYIN:
                keyInCashCode = "";
                keyInCashDiscount = 0;
                keyInCheckIcon.setActivated(false);
                cashCodeInput.setTextColor(grayTextColor);
                keyInCashValue.setVisibility(View.INVISIBLE);
                keyInCashValue.setText("");
                break;
            case CHOOSE:
                chooseCashCode = "";
                chooseCashDiscount = 0;
                chooseCheckIcon.setActivated(false);
                cashLabel.setTextColor(grayTextColor);
                chooseCashValue.setVisibility(View.INVISIBLE);
                chooseCashValue.setText("");
                break;
            default:
                break;
        }
        recalculatePayable();
    }

    /**
     * Upper limit for the dividend input: the price after the cash code and shop money discounts.
     */
    private double maxDividendDiscount() {
        double amount = totalPrice;

        if(appliedCashCode == CASHCODE.KEYIN){
            amount = amount - keyInCashDiscount;
        }else if(appliedCashCode == CASHCODE.CHOOSE){
            amount = amount - chooseCashDiscount;
        }

        return Math.max(amount - shopCashDiscount, 0);
    }

    /**
     * Mirror of maxDividendDiscount with the roles swapped, so each spend is capped by what the
     * coupon and the other spend leave, never below 0. Example: total 1000, no coupon, dividend
     * 300 gives 700.
     */
    private double maxShopDiscount() {
        double amount = totalPrice;

        if(appliedCashCode == CASHCODE.KEYIN){
            amount = amount - keyInCashDiscount;
        }else if(appliedCashCode == CASHCODE.CHOOSE){
            amount = amount - chooseCashDiscount;
        }

        return Math.max(amount - dividendDiscount, 0);
    }

    /**
     * Stores a verified code and its discount in the given slot and makes that slot the visibly
     * active one. It does not set appliedCashCode; callers do. The amount is shown as a whole
     * number through negative_value.
     */
    public void applyCashCoupon(String cashCode, double discount, CASHCODE code) {
        switch (code) {
            case NONE:
                LogUtils.logObject("setCashCoupon, NONE");
                break;
            case KEYIN:
                LogUtils.logObject("setCashCoupon, KEYIN");
                keyInCashCode = cashCode;
                keyInCashDiscount = discount;
                keyInCheckIcon.setActivated(true);
                chooseCheckIcon.setActivated(false);

                cashCodeInput.setTextColor(blackTextColor);
                cashLabel.setTextColor(grayTextColor);
                keyInCashValue.setVisibility(View.VISIBLE);
                keyInCashValue.setText(getString(R.string.negative_value, (int) keyInCashDiscount));
                chooseCashValue.setVisibility(View.INVISIBLE);
                break;
            case CHOOSE:
                LogUtils.logObject("setCashCoupon, CHOOSE");
                chooseCashCode = cashCode;
                chooseCashDiscount = discount;

                chooseCheckIcon.setActivated(true);
                keyInCheckIcon.setActivated(false);
                cashCodeInput.setTextColor(grayTextColor);
                // Moving focus to the label takes it off the typed box, so the keyboard-hidden
                // logic no longer sees an edit in progress.
                cashLabel.requestFocus();
                cashCodeInput.clearFocus();
                cashLabel.setTextColor(blackTextColor);
                keyInCashValue.setVisibility(View.INVISIBLE);
                chooseCashValue.setVisibility(View.VISIBLE);
                chooseCashValue.setText(getString(R.string.negative_value, (int) chooseCashDiscount));
                break;
        }
        recalculatePayable();
    }

    /**
     * Copies the choices into paymentTemp and builds the DTO once; the login callbacks capture it.
     * After the session is ensured, both success callbacks send the same payload.
     */
    private void submitPayment() {
        showProgress(getString(R.string.paymethods_msg_check_out_procressing));
        fillPaymentTemp();
        final PaymentDTO paymentDTO = paymentTemp.transformToPaymentDTO();

        MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback() {
            @Override
            public void onSuccess3(int requestCode, LoginDTO loginDTO) {
                sendPayment(paymentDTO);
            }

            @Override
            public void onError2(int networkCode, int replyCode, String message) {
                // A login failure reports PayFailed with the login call's codes and message.
                payNextButton.setEnabled(true);
                dismissProgress();
                paymentTemp.setReplyCode(replyCode);
                paymentTemp.setReplyMessage(FlyTextUtils.withNetworkCode(message, networkCode, replyCode));

                payStep = PayActivity.PayStep.PayFailed;
                continuePaymentFlow();
            }

            @Override
            public void onLoggedIn() {
                sendPayment(paymentDTO);
            }
        });

    }

    /**
     * Starts a run: hides the keyboard, then requires a listener and passing validation before
     * leaving unStart. The security code dialog re-enters here to submit.
     */
    private void confirmPayment() {
        hideFocusedKeyboard();
        if (null != listener) {
            if (validatePayment()) {
                advancePaymentState(true);
            }
        }
    }

    /**
     * The button mirrors canProceed, so it must be refreshed after any change to a coupon, an
     * amount or a method.
     */
    private void updateNextButton() {
        payNextButton.setEnabled(canProceed());
    }

    /**
     * Shows an alert for the first failing rule and returns false. The rules match canProceed,
     * except that the Visa-only code rule holds only before a run starts: the security code's
     * confirm re-enters here after the card passed the Visa check.
     */
    private boolean validatePayment() {
        AlertDialogHelper alert = null;

        if (appliedCashCode != CASHCODE.NONE && visaDebitOnly && creditCardSelected
                && paymentState == PAYMENT_STATE.unStart) {
            alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setMessage(getString(R.string.paymethods_msg_its_visa_cash_coupon));
            alert.setCancelButton(getString(R.string.confirm));
        } else if (payableAmount < 0) {
            alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setMessage(getString(R.string.paymethods_msg_discount_cost_cannot_less_than_zero));
            alert.setCancelButton(getString(R.string.confirm));
        } else if (selectedPayMethod == PayMethodEnum.NONE && payableAmount > 0) {
            alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setMessage(getString(R.string.paymethods_msg_plz_select_pay_method));
            alert.setCancelButton(getString(R.string.confirm));
        }

        if (alert != null) {
            alert.show();
            return false;
        }
        return true;
    }

    /**
     * Checks only the chosen method among the visible buttons and saves the choice in
     * lastPayMethod and paymentTemp. The card flags are not touched, so selecting CREDIT does not
     * mean a card has been chosen.
     */
    private void selectPayMethod(PayMethodEnum method) {
        if (creditVisible) {
            if (method == PayMethodEnum.CREDIT) {
                creditCardButton.setCheck(true);
            }else {
                creditCardButton.setCheck(false);
            }
        }

        if (atmVisible) {
            if (method == PayMethodEnum.ATM) {
                atmButton.setCheck(true);
            } else {
                atmButton.setCheck(false);
            }
        }

        if (masterPassVisible) {
            if (method == PayMethodEnum.MasterPass) {
                masterPassButton.setCheck(true);
            } else {
                masterPassButton.setCheck(false);
            }
        }

        if (storePickUpVisible) {
            if (method == PayMethodEnum.StorePickUp) {
                storePickUpButton.setCheck(true);
            } else {
                storePickUpButton.setCheck(false);
            }
        }

        if (linePayVisible) {
            if (method == PayMethodEnum.LinePay) {
                linePayButton.setCheck(true);
            } else {
                linePayButton.setCheck(false);
            }
        }

        selectedPayMethod = method;
        lastPayMethod = selectedPayMethod;
        paymentTemp.setPayMethodSelection(method.getType());
        updateNextButton();
    }

    /**
     * A negative amount takes the presenter's message for that value. A price below the minimum
     * replaces it with the limit text. Any message means an alert and false.
     */
    private boolean validateDiscountCode(float amount, float minimum) {
        String errorMessage = null;

        if (amount < 0) {
            errorMessage = CheckoutPresenter.getErrorMessage(amount);
        }

        // Example: price 500 and minimum 1000 fill the format with 500 and 1000.
        if (totalPrice < minimum) {
            String format = getString(R.string.paymethods_msg_not_match_discount_used_limit);
            errorMessage = String.format(format, (int) totalPrice, (int) minimum);
        }

        if (errorMessage != null) {
            AlertDialogHelper alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setCancelButton(getString(R.string.confirm));
            alert.setMessage(errorMessage);
            alert.show();
            return false;
        }
        return true;
    }

    private void trackPayment() {
        PaymentTempDTO paymentTempDTO = paymentTemp;

        if (paymentTempDTO == null) {
            return;
        }
        String parentBid;

        // 取最上層的bid
        if (null != paymentTempDTO.getParentBid()) {
            // The top-level bid is used when there is one; otherwise the deal's own bid.
            parentBid = paymentTempDTO.getParentBid().toString();
        } else {
            parentBid = paymentTempDTO.getBid().toString();
        }

        // Empty when no reply has been stored, for example after a refused payment.
        String orderGuid = paymentTempDTO.getPayReplyDTO() == null ? "" : paymentTempDTO.getPayReplyDTO().getOrderGuid();

        AnalyticsTracker.sendPurchaseEvent(
                orderGuid,
                paymentTempDTO.getBid().toString(),
                parentBid,
                paymentTempDTO.getDealName(),
                paymentTempDTO.getPrice(),
                paymentTempDTO.getResultQuantity(),
                "AND2013642487",
                paymentTempDTO.getPrice(),
                paymentTempDTO.getShippingFee(),
                paymentTempDTO.getDiscountCost()
        );
    }

    /**
     * Only exactly three characters pass. Inputs such as "12" or "1234" reset the run and show an
     * alert, and either alert button re-enables next.
     */
    private void confirmSecurityCode(EditText securityCodeInput) {
        String code = String.valueOf(securityCodeInput.getText());
        if (code.length() == 3) {
            paymentTemp.setCreditCardSecurityCode(code);
            // Re-enters with the state at inputCreditCardSecurityCode, so validatePayment skips
            // its Visa rule and advancePaymentState submits.
            confirmPayment();
            hideKeyboard(securityCodeInput);
        } else {
            resetPaymentState();
            hideKeyboard(securityCodeInput);

            AlertDialogHelper alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setMessage(getString(R.string.paymethods_plz_fill_credit_card_check_code));
            alert.setPositiveAndNegativeButtons(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    payNextButton.setEnabled(true);
                }
            }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    payNextButton.setEnabled(true);
                }
            });
            alert.show();
        }
    }

    /**
     * Checks the cash code, shop money and dividend inputs in that order and hides the keyboard
     * for the first one that holds focus.
     */
    private void hideFocusedKeyboard() {
        EditText editText = null;
        if (cashCodeInput != null && cashCodeInput.isFocused()) {
            editText = cashCodeInput;
        } else if (shopMoneyInput != null && shopMoneyInput.isFocused()) {
            editText = shopMoneyInput;
        } else if (dividendInput != null && dividendInput.isFocused()) {
            editText = dividendInput;
        }

        if (editText != null) {
            hideKeyboard(editText);
        }
    }

    /**
     * Exceptions such as a null activity are logged rather than thrown.
     */
    private void hideKeyboard(View view) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Safe to call when no progress dialog has been shown, or when it has already closed.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Passes the price and the deal's discount code list. The activity launches it with request
     * code 1234, so the result reaches the activity's onActivityResult rather than this
     * fragment's.
     */
    private void openMemberCash() {
        Intent intent = new Intent(getActivity(), MemberCashActivity.class);
        Bundle bundle = new Bundle();
        bundle.putDouble("com.cysario.fly.membercash.amount", totalPrice);
        bundle.putSerializable("com.cysario.fly.membercash.data", (ArrayList) checkOutData.getDiscountCodes());
        intent.putExtras(bundle);
        getActivity().startActivityForResult(intent, 1234);
    }

    /**
     * A new presenter is created each time, and its listeners are removed in onDetach. bindViews
     * must come before restorePaymentState, which writes into the bound views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        paymentController = new CheckoutPresenter();
        paymentController.addMessageListener(cashCheckCallback);
        paymentController.addResultListener(this);

        View view = inflater.inflate(R.layout.pay_payment_methods_fragment, container, false);
        bindViews(view);

        restorePaymentState();
        AnalyticsTracker.sendAppView("優惠與付款");

        return view;
    }

    /**
     * Detaches the listeners registered in onCreateView and drops listener. After this, confirmPayment does
     * nothing.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        paymentController.cancelDiscount(cashCheckCallback);
        paymentController.release();

        paymentController.cancelVerify(this);
        listener = null;
    }

    /**
     * A passing card disables next until the security code step ends, then resumes the run into
     * the dialog.
     */
    public void onVisaDebitChecked(boolean isVisa) {
        dismissProgress();
        if (!isVisa) {
            resetPaymentState();
            AlertDialogHelper alert = new AlertDialogHelper(getActivity());
            alert.setTitle2(getString(R.string.error));
            alert.setMessage(getString(R.string.paymethods_msg_its_visa_cash_coupon));
            alert.setCancelButton(getString(R.string.confirm));
            alert.show();
            return;
        }
        payNextButton.setEnabled(false);
        continuePaymentFlow();
    }

    @Override
    public void onPause() {
        super.onPause();
        hideFocusedKeyboard();
    }

    /**
     * Verifies a code for the slot that pendingCashCode names, so callers set that first. It shows
     * a progress dialog, which every outcome dismisses; an empty code goes straight to
     * cashCheckCallback.
     */
    public void applyKeyInCashCode(String cashCode) {
        showProgress(getString(R.string.paymethods_msg_verify_cash_coupon));
        cashCodeInput.clearFocus();
        if (FlyTextUtils.isNullOrEmpty(cashCode)) {
            cashCheckCallback.onMessage(getString(R.string.paymethods_msg_cash_data_cannot_empty));
        } else {
            checkCashCode(cashCode, checkOutData.getBid());
        }
    }


    /**
     * The picked code must pass verification before it counts; success makes CHOOSE the applied
     * slot.
     */
    public void onMemberCashSelected(MemberCashDTO cashDTO) {
        pendingCashCode = CASHCODE.CHOOSE;
        applyKeyInCashCode(cashDTO.getCode());
    }

    /**
     * New or changed text in the box is verified first. Otherwise, if a verified typed code
     * exists, the slot toggles: NONE to KEYIN, KEYIN to NONE, CHOOSE to KEYIN. With neither, the
     * box is focused for typing.
     */
    void toggleKeyInCash() {
        String input = cashCodeInput.getText().toString();
        if (input.length() > 0 && !input.equals(keyInCashCode)) {
            pendingCashCode = CASHCODE.KEYIN;
            applyKeyInCashCode(cashCodeInput.getText().toString());
        } else if (keyInCashCode != null && !keyInCashCode.isEmpty()) {
            // No server call is needed here, because the code was verified earlier.
            switch (appliedCashCode) {
                case NONE:
                    keyInCheckIcon.setActivated(true);
                    keyInCashValue.setVisibility(View.VISIBLE);
                    cashCodeInput.setTextColor(blackTextColor);
                    appliedCashCode = CASHCODE.KEYIN;
                    break;
                case KEYIN:
                    keyInCheckIcon.setActivated(false);
                    keyInCashValue.setVisibility(View.INVISIBLE);
                    cashCodeInput.setTextColor(grayTextColor);
                    cashCodeInput.clearFocus();
                    hideKeyboard(cashCodeInput);
                    appliedCashCode = CASHCODE.NONE;
                    break;
                case CHOOSE:
                    keyInCheckIcon.setActivated(true);
                    chooseCheckIcon.setActivated(false);
                    keyInCashValue.setVisibility(View.VISIBLE);
                    chooseCashValue.setVisibility(View.INVISIBLE);
                    cashCodeInput.setTextColor(blackTextColor);
                    cashLabel.setTextColor(grayTextColor);
                    appliedCashCode = CASHCODE.KEYIN;
                    if (!cashCodeInput.getText().toString().equals(keyInCashCode)) {
                        applyKeyInCashCode(input);
                    }
                    break;
                default:
                    break;
            }
            recalculatePayable();
        } else {
            // No verified code and an empty box: focus the box and open the keyboard so a code can
            // be typed.
            cashCodeInput.requestFocus();
            toggleKeyboard(cashCodeInput);
        }
    }

    /**
     * Only the easy shop cash page is started through the fragment itself; other launches go
     * through the activity, which receives their results. The extra is compared as the text
     * "true", so a missing extra means no reload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1219 == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                String isSuccess = data.getStringExtra("isSuccess");
                Log.w(logTag, "onActivityResult()- OK, requestCode = " + requestCode);
                //如果成功
                if ("true".equals(isSuccess)) {
                    loadCheckOut(checkOutData.getBid());
                }
            }
        }
    }

    /**
     * Null or invalid data is ignored and the run keeps waiting. Valid data re-selects the saved
     * card, marks MasterPass as chosen and submits directly from sendingPaymentToServer.
     */
    public void onMasterPassDataReceived(MasterPassTransDataDTO masterPassTransData) {
        if (masterPassTransData != null && masterPassTransData.isDataValid()) {
            paymentTemp.setMasterPassTransDataDTO(masterPassTransData);
            selectMasterPassCard(selectedMasterPassIndex);
            masterPassSelected = true;
            selectPayMethod(PayMethodEnum.MasterPass);
            paymentState = PAYMENT_STATE.sendingPaymentToServer;
            submitPayment();
        }
    }

    /**
     * index must be within masterPassCardNames when names exist. masterPassSelected is set even
     * with no names loaded; only the description update is skipped then.
     */
    public void selectMasterPassCard(int index) {
        masterPassSelected = true;
        selectedMasterPassIndex = index;
        paymentTemp.setMasterPassSelection(index);
        if (masterPassCardNames != null && masterPassCardNames.length > 0) {
            masterPassButton.setDescription(masterPassCardNames[index]);
        }
        selectPayMethod(PayMethodEnum.MasterPass);
    }

    /**
     * null is ignored. Otherwise the card is shown, stored in paymentTemp and CREDIT is selected,
     * which also updates lastPayMethod.
     */
    public void setUserCreditCard(UserCreditCardDTO card) {
        if (card == null) {
            return;
        }
        userCreditCard = card;
        showUserCreditCard(card);
        paymentTemp.setUserCreditCardDTO(card);
        selectedPayMethod = PayMethodEnum.CREDIT;
        selectPayMethod(selectedPayMethod);
        creditCardSelected = true;
    }

    public void setMemberCreditCard(MemberCenterSettingDTO.CreditCardDTO ccDTO) {
        if (ccDTO == null) {
            return;
        }
        memberCreditCard = ccDTO;
        showMemberCreditCard(ccDTO);
        paymentTemp.setCreditCardDTO(ccDTO);
        selectedPayMethod = PayMethodEnum.CREDIT;
        selectPayMethod(selectedPayMethod);
        creditCardSelected = true;
    }

    /**
     * The credit suffix is added only when the name does not already end with it, then pay is
     * appended. A null name keeps the old label, but the masked number still updates.
     */
    public void showUserCreditCard(UserCreditCardDTO card) {
        creditCardSelected = true;
        if (card.getCardName() != null) {
            String name = card.getCardName()
                    + (card.getCardName().endsWith(getString(R.string.credit)) ? "" : getString(R.string.credit))
                    + getString(R.string.pay);
            creditCardButton.setName(name);
        }
        creditCardButton.setDescription(card.getMaskedNumber());
    }

    public void showMemberCreditCard(MemberCenterSettingDTO.CreditCardDTO cardDTO) {
        creditCardSelected = true;
        if (cardDTO.getName() != null) {
            String name = cardDTO.getName()
                    + (cardDTO.getName().endsWith(getString(R.string.credit)) ? "" : getString(R.string.credit))
                    + getString(R.string.pay);
            creditCardButton.setName(name);
        }
        creditCardButton.setDescription(cardDTO.getMaskedNumber());
    }

    /**
     * Confirms or cancels, as the flag says, a LinePay transaction and ends the run waiting at
     * sendPaymentToLinePay. Every path sets sendingPaymentToServer, so continuePaymentFlow moves
     * on to finish.
     */
    public void confirmLinePay(final String transId,
                               final String ticketId,
                               final int tradeAmount,
                               boolean cancel) {
        showProgress(getString(R.string.paymethods_msg_check_out_procressing));

        PayApi payApi = ServiceRegistry.getInstance().payService;
        LinePayConfirmRequestDTO.LinePayConfirmRequestBuilder builder =
                new LinePayConfirmRequestDTO.LinePayConfirmRequestBuilder();
        builder.setTransId(transId);
        builder.setTicketId(ticketId);
        builder.setTradeAmount(tradeAmount);
        builder.setCancel(cancel);

        payApi.confirmLinePay(builder.build())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<PayReplyDTO>>>() {
                    @Override
                    public void onError(Throwable e) {
                        payNextButton.setEnabled(true);
                        dismissProgress();
                        paymentTemp.setReplyCode(PayReplyCodeEnum.UnKnownError.getValue());
                        paymentTemp.setReplyMessage(FlyTextUtils.withNetworkCode(e.getMessage(), -1, -1000));

                        // Even on a transport error the run goes to finish, which reports
                        // PayFailed.
                        paymentState = PAYMENT_STATE.sendingPaymentToServer;
                        payStep = PayActivity.PayStep.PayFailed;
                        continuePaymentFlow();
                    }

                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<PayReplyDTO>> response) {
                        payNextButton.setEnabled(true);
                        dismissProgress();
                        paymentState = PAYMENT_STATE.sendingPaymentToServer;

                        if (response.isSuccessful() && response.body() != null) {
                            if (response.body().isResponseOK() && response.body().isDataValid()) {
                                paymentTemp.setPayReplyDTO(response.body().getData());
                                paymentTemp.setReplyCode(response.body().getCode());
                                paymentTemp.setReplyMessage(FlyTextUtils.withNetworkCode(
                                        response.body().getMessage(),
                                        response.code(),
                                        response.body().getCode()));
                                payStep = PayActivity.PayStep.PaySuccess;
                                trackPayment();
                            } else {
                                // Code 4 only shows the server message in a toast. payStep is
                                // unchanged, so while it is still PaymentMethods, finish reports
                                // nothing.
                                if(response.body().getCode() == 4) {
                                    Toast.makeText(getContext(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    paymentTemp.setReplyCode(PayReplyCodeEnum.UnKnownError.getValue());
                                    paymentTemp.setReplyMessage(
                                            FlyTextUtils.withNetworkCode(response.body().getMessage(),
                                                    response.code(),
                                                    response.body().getCode())
                                    );
                                    payStep = PayActivity.PayStep.PayFailed;
                                }
                            }
                        } else {
                            paymentTemp.setReplyCode(PayReplyCodeEnum.UnKnownError.getValue());
                            paymentTemp.setReplyMessage(
                                    FlyTextUtils.withNetworkCode(response.message(),
                                            response.code(),
                                            -1000)
                            );
                            payStep = PayActivity.PayStep.PayFailed;
                        }

                        continuePaymentFlow();
                    }
                });
    }

    /**
     * Reloads the card names. With true, the card dialog opens when cards exist. With false, the
     * current index is selected, which switches the method to MasterPass.
     */
    public void refreshPaymentMethods(boolean openDialogIfApp) {
        loadMasterPassCards();
        if (openDialogIfApp) {
            if (masterPassCardNames != null && masterPassCardNames.length > 0) {
                showMasterPassCardDialog();
            }
        } else {
            selectMasterPassCard(selectedMasterPassIndex);
        }
    }

    /**
     * Loads the text colors used by the cash section and the two objects passed to newInstance.
     * bindViews and restorePaymentState dereference checkOutData and paymentTemp, so both must be
     * set before onCreateView runs. An activity that is not a PayCallback leaves listener null, and
     * confirmPayment and the easy shop cash link then do nothing.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Resources resources = activity.getResources();
        grayTextColor = resources.getColor(R.color.gray6d);
        blackTextColor = resources.getColor(R.color.black38);

        if(activity instanceof PayCallback) {
            try {
                listener = (PayCallback) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString()
                        + " must implement PayFragmentListener");
            }
        }

        if (getArguments() != null) {
            checkOutData = (CheckOutDTO) getArguments().getSerializable("check_out");
            paymentTemp = (PaymentTempDTO) getArguments().getSerializable("payment_temp");
        }
    }

    /**
     * Fetches checkout data for one deal off the main thread. Its fields record the login check
     * and the response for that run.
     */
    private class CheckOutLoadTask extends AsyncTask<Void, Void, CheckOutDTO> {
        private UUID bid;
        boolean loginMissing = true;
        boolean succeeded;
        Integer responseCode = null;

        public CheckOutLoadTask setBid(UUID bid){
            this.bid = bid;
            return this;
        }

        @Override
        protected CheckOutDTO doInBackground(Void... params) {
            try {
                // Without a session no request is made and null is returned.
                loginMissing = !MemberManager.getInstance().checkLogin();
                if (loginMissing) {
                    return null;
                }

                NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
                builder.setPath("/WebService/PponDealService.asmx/DealDataForCheckoutGetByBid");
                builder.setUseCache(true);
                builder.putParam("bid", bid.toString());

                NetRequest netRequest = builder.build();
                TypedResponseHandler<CheckOutDTO> handler = new TypedResponseHandler<CheckOutDTO>(new TypeToken<CheckOutDTO>() {
                });
                responseCode = NetUtility.execute(netRequest, handler);
                succeeded = handler.isSuccess();
                // Data is returned only for HTTP 200 with a successful handler; any other code, a
                // JSON error or any exception gives null.
                if (responseCode != null && responseCode == HttpURLConnection.HTTP_OK && succeeded) {
                    try {
                        return handler.getData();
                    } catch (JsonSyntaxException e) {
                        LogUtils.logException(e);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            return null;
        }


        @Override
        protected void onPostExecute(CheckOutDTO checkOutDTO) {

            // A null result, or one that arrives after onDetach dropped the listener, changes
            // nothing. Only the shop money balance is refreshed here; the rest goes to the listener.
            if (null != checkOutDTO && null != listener) {
                // (int) drops the fraction, as in restorePaymentState.
                shopCashBalance = (int) checkOutDTO.getSCash();

                shopMoneyRemainText.setText(getString(R.string.brace_remain_money, (int) shopCashBalance));

                listener.onCheckOutLoaded(checkOutDTO);
            }
        }

    }


}
