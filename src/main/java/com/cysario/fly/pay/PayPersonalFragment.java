/*
 * Runs the personal-data step of the pay flow. It shows and checks the buyer, receiver, invoice
 * and delivery-method choices, then passes the filled PaymentTempDTO to the hosting activity.
 * onAttach reads the newInstance arguments into checkOutDTO and paymentTempDTO, and initViews then
 * binds delivery options, buyer, receiver and invoice in that order. Choices made elsewhere come
 * back through onActivityResult (the store pickers started here) or through public setters such as
 * setBuyerData and updateReceiver. paymentTempDTO is the shared state that each choice is written
 * into, and updateNextButton re-runs preCheckData after changes so the next button follows the
 * current data.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.MemberCenterSettingDTO;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.membercenter.setting.option.DefaultSettingOption;
import com.cysario.fly.membercenter.setting.option.SettingOption;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.DeliveryOptionDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.pay.model.PaymentUserData;
import com.cysario.fly.pay.model.PickupStoreDTO;
import com.cysario.fly.pay.model.ProductDeliveryType;
import com.cysario.fly.pay.storedelivery.BranchStroeDTO;
import com.cysario.fly.pay.storedelivery.PayDeliveryStoreWebViewActivity;
import com.cysario.fly.pay.view.PayDeliveryTypeButton;
import com.cysario.fly.pay.view.PayNavigationView;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Response;

public class PayPersonalFragment extends BaseFragment {

    /**
     * Assigned in onAttach only when the host activity implements PayCallback; otherwise it stays
     * null and the next button just disables itself instead of advancing.
     */
    private PayCallback payFragmentListener;

    private TextView buyerInfoText;
    private TextView invoiceInfoText;
    private TextView receiverInfoText;
    private TextView receiverMsgText;
    private TextView receiverErrorText;

    private Button nextButton;

    private LinearLayout receiverInfoGroup;
    private LinearLayout invoiceInfoGroup;
    private LinearLayout deliveryTypeGroup;

    /**
     * Current receiver shown on screen; may still be null after initReceiverData when no saved
     * receiver matched and no buyer could be copied.
     */
    private PaymentUserData receiverData;

    private CheckOutDTO checkOutDTO;

    private TextView invoiceMsgText;

    /**
     * invoiceList and invoiceMessageList are read in parallel with the same index from
     * InvoiceSelectEnum.getInvoiceTextIndexByEnum. Both are loaded in onCreateView, so setInvoice
     * can only run after that.
     */
    private String[] invoiceList;
    private String[] invoiceMessageList;

    /**
     * Current invoice choice. setInvoice changes its type and data in place rather than replacing
     * it, so it must be non-null before setInvoice is called; initInvoice makes sure of that when
     * the invoice section is shown.
     */
    private MemberCenterSettingDTO.InvoiceWithType invoiceWithType;
    private PaymentUserData buyerData;
    private PaymentTempDTO paymentTempDTO;

    private String logTag = getClass().getName();

    private PopDialog selectionDialog;

    private PayDeliveryTypeButton famiDeliveryButton;
    private PayDeliveryTypeButton sevenDeliveryButton;
    private PayDeliveryTypeButton homeDeliveryButton;

    private ProgressDialog progressDialog;

    /**
     * Both colors are read in onAttach; setInvoice uses highlightColor for a linked message and
     * contentTextColor for a plain one.
     */
    private int highlightColor;
    private int contentTextColor;

    /**
     * Township ids that validateOrderData refuses to deliver to, loaded from resources in
     * onCreateView.
     */
    private String[] noSendTownCodes;

    private SettingOption invoiceSettingSource = new DefaultSettingOption();

    /**
     * Copied from checkOutDTO in initData; when true, initViews hides the invoice section and
     * never calls initInvoice.
     */
    private boolean noReceipt;

    /**
     * Holds the carrier verification requests so onDestroyView can dispose them before their
     * callbacks touch views that are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows a single-choice list of invoice types with the current type preselected, and routes
     * the picked row to openInvoiceSetting. It is attached only when noReceipt is false, after
     * initInvoice has set invoiceWithType.
     */
    private View.OnClickListener invoiceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectionDialog = new PopDialog(getActivity());
            selectionDialog.setCanceledOnTouchOutside(true);
            selectionDialog.setTitleText(getString(R.string.paypersonal_invoice_type_title));
            selectionDialog.setCancelButton(getString(R.string.cancel), new PopDialog.OnButtonClickListener() {
                @Override
                public void onButtonClick(PopDialog dialog) {
                    selectionDialog.dismiss();
                }
            });
            selectionDialog.setItems(invoiceList, InvoiceSelectEnum.getInvoiceTextIndexByEnum(invoiceWithType.getType()), new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Maps the row position to the enum value and then to the enum, the reverse of
                    // the index used to preselect the row.
                    openInvoiceSetting(InvoiceSelectEnum.getEnumByValue(InvoiceSelectEnum.getInvoiceEnumValueByTextIndex(position)));
                    selectionDialog.dismiss();
                }
            });
            if (selectionDialog != null && !selectionDialog.isShowing()) {
                selectionDialog.show();
            }
        }
    };
    /**
     * onCheckClick is the selection tap. For a store type with no saved store it opens the picker
     * instead of selecting, so the store is chosen only when the picker returns through
     * onActivityResult. onContentClick always opens the picker for store types so the branch can
     * be changed; for Home both callbacks act the same.
     */
    private PayDeliveryTypeButton.DeliveryTypeListener deliveryTypeListener = new PayDeliveryTypeButton.DeliveryTypeListener() {
        @Override
        public void onCheckClick(int id) {
            switch (id) {
                case R.id.pdtBtnFami:
                    if (paymentTempDTO.getFamiStoreInfo() == null){
                        openFamiStoreWebView();
                    }else {
                        // The type is written to paymentTempDTO first because setStoreDelivery
                        // ends in updateNextButton, whose preCheckData reads the delivery type.
                        paymentTempDTO.setProductDeliveryType(ProductDeliveryType.Fami);
                        checkDeliveryType(ProductDeliveryType.Fami);
                        setStoreDelivery(true);
                        updateNextButton();
                        setFamiStoreInfo(paymentTempDTO.getFamiStoreInfo());
                    }
                    break;
                case R.id.pdtBtnSeven:
                    if (paymentTempDTO.getSevenStoreInfo() == null){
                        openSevenStoreWebView();
                    }else {
                        paymentTempDTO.setProductDeliveryType(ProductDeliveryType.SevenEleven);
                        checkDeliveryType(ProductDeliveryType.SevenEleven);
                        setStoreDelivery(true);
                        updateNextButton();
                        setSevenStoreInfo(paymentTempDTO.getSevenStoreInfo());
                    }
                    break;
                case R.id.pdtBtnHome:
                    // Home needs no store, and setStoreDelivery(false) switches the buyer and
                    // receiver checks to the stricter email and address rules.
                    paymentTempDTO.setProductDeliveryType(ProductDeliveryType.Home);
                    checkDeliveryType(ProductDeliveryType.Home);
                    setStoreDelivery(false);
                    updateNextButton();
                    break;
            }
        }

        @Override
        public void onContentClick(int id) {
            switch (id) {
                case R.id.pdtBtnFami:
                    openFamiStoreWebView();
                    break;
                case R.id.pdtBtnSeven:
                    openSevenStoreWebView();
                    break;
                case R.id.pdtBtnHome:
                    paymentTempDTO.setProductDeliveryType(ProductDeliveryType.Home);
                    checkDeliveryType(ProductDeliveryType.Home);
                    setStoreDelivery(false);
                    updateNextButton();
                    break;
            }
        }
    };

    /**
     * Copies the argument DTOs into fields. buyerData and receiverData may be null or incomplete
     * here; initBuyerData and initReceiverData fill them in later from checkout data.
     */
    private void initData(CheckOutDTO check, PaymentTempDTO paymentTempDTO) {
        checkOutDTO = check;
        this.paymentTempDTO = paymentTempDTO;
        buyerData = paymentTempDTO.getBuyerDetailDTO();
        receiverData = this.paymentTempDTO.getReceiverDetailDTO();
        invoiceWithType = this.paymentTempDTO.getInvoiceWithType();
        noReceipt = this.checkOutDTO.isNoReceipt();
    }


    /**
     * Both DTOs are stored under "check_out" and "payment_temp", and onAttach requires both keys.
     */
    public static PayPersonalFragment newInstance(CheckOutDTO checkOut, PaymentTempDTO paymentTempDTO, int nId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("check_out", checkOut);
        bundle.putSerializable("payment_temp", paymentTempDTO);
        PayPersonalFragment f = new PayPersonalFragment();
        f.setArguments(bundle);
        // nId is handed to setPageTheme before the fragment is returned.
        f.setPageTheme(nId);
        return f;
    }

    /**
     * Donation types and DuplexCode are applied at once from default data and saved as the member
     * default. Types that need details open MemberCenterSettingActivity with a settings page enum,
     * using that enum's ordinal as the request code. Because startActivityForResult is called on
     * the activity, the result reaches the activity rather than this fragment. OtherDonate calls
     * onPayRetry on the listener. Any exception is logged and swallowed, leaving the invoice
     * unchanged.
     */
    private void openInvoiceSetting(InvoiceSelectEnum selected) {
        try {
            int resultCode = -1;
            Intent intent = null;
            switch (selected) {
                case DreamDonate:
                case SunshineDonate:
                case KataraDonate:
                case GenesisDonate://創世基金會
                case DuplexCode:
                    setInvoice(selected, MemberCenterSettingDTO.InvoiceDTO.getDefaultDataByType(selected));
                    MemberSettingHelper.setDefaultInvoice(selected);
                    break;
                case CellphoneCode:
                    intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
                    intent.putExtra("setting_page_enum", SettingFragmentEnum.CellphoneCodeChoose);
                    resultCode = SettingFragmentEnum.CellphoneCodeChoose.ordinal();
                    break;
                case OtherDonate:
                    payFragmentListener.onPayRetry();
                    break;
                case DuplexCodePaper:
                    intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
                    intent.putExtra("setting_page_enum", SettingFragmentEnum.DuplexCodeChoose);
                    resultCode = SettingFragmentEnum.DuplexCodeChoose.ordinal();
                    break;
                case TriplexCodePaper:
                    intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
                    intent.putExtra("setting_page_enum", SettingFragmentEnum.TriplexCodeChoose);
                    resultCode = SettingFragmentEnum.TriplexCodeChoose.ordinal();
                    break;
                case NaturalEvidence:
                    intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
                    intent.putExtra("setting_page_enum", SettingFragmentEnum.NaturalEvidenceChoose);
                    resultCode = SettingFragmentEnum.NaturalEvidenceChoose.ordinal();
                    break;
            }
            // Only the branches that build an intent also set a request code; the donation and
            // OtherDonate branches leave both at their defaults and start nothing.
            if (intent != null && resultCode != -1) {
                getActivity().startActivityForResult(intent, resultCode);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The buyer counts as empty when null or missing required keys: store delivery needs name and
     * mobile, other delivery also needs email. An empty buyer is rebuilt from the checkout account
     * fields. The result is not written to paymentTempDTO here; setBuyerData at the end of
     * initViews does that once the data is complete.
     */
    private void initBuyerData(){
        buyerData = paymentTempDTO.getBuyerDetailDTO();
        PaymentUserData source = buyerData;
        boolean isEmptyBuyerData;
        if (source == null){
            isEmptyBuyerData = true;
        }else {
            //只有 非產品寄送方式  是可以只填 姓名 及 電話
            if (paymentTempDTO.isStoreDelivery()){
                isEmptyBuyerData = source.isKeyEmptyOfNameAndMobile(false);
            }else {
                isEmptyBuyerData = source.isKeyEmptyOfNameAndEmailAndMobile(false);
            }
        }
        //有無購買人資料
        if (isEmptyBuyerData){
            buyerData = new PaymentUserData();
            buyerData.setFirstName(checkOutDTO.getFirstName());
            buyerData.setLastName(checkOutDTO.getLastName());
            buyerData.setMobile(checkOutDTO.getMobile());
            buyerData.setEmail(checkOutDTO.getUserEmail());
            // -1 lies outside the positive ids that initReceiverData looks up among saved
            // receivers.
            buyerData.setDeliveryId(-1);
            buyerData.setAddressOfUserDataByUserAddress(checkOutDTO.getAddress());
        }
    }

    /**
     * Only home-delivery checkouts show delivery types. Both store flags are cleared and then
     * re-enabled per option by bindDeliveryOption according to the quantity. This must run before
     * initBuyerData and initReceiverData because it sets isStoreDelivery, which decides their
     * required fields.
     */
    private void bindDeliveryOptions() {
        if (checkOutDTO.isHomeDelivery()) {
            deliveryTypeGroup.setVisibility(View.VISIBLE);
            List<DeliveryOptionDTO> options = checkOutDTO.getDeliveryOptions();
            //上次選擇收件方式
            if (!paymentTempDTO.isLastMemberDeliverySet()){
                paymentTempDTO.setLastMemberDelivery(checkOutDTO.getLastMemberDelivery());
            }
            int qty = paymentTempDTO.getResultQuantity();
            //初始化所有選項
            paymentTempDTO.setFamiBtnEnable(false);
            paymentTempDTO.setSevenBtnEnable(false);
            //判斷進入頁面時  該使用者&訂購數量 能選的 越取店的種類
            for (DeliveryOptionDTO dto : options) {
                bindDeliveryOption(dto,qty);
            }
            //所有選項都不能使用，才讓他預設宅配
            if (!paymentTempDTO.isFamiBtnEnable()
                    && !paymentTempDTO.isSevenBtnEnable()){
                // For example, if the options list holds only a Home entry, neither flag is set
                // and the type is forced to Home. Otherwise the type already in paymentTempDTO is
                // kept.
                paymentTempDTO.setProductDeliveryType(ProductDeliveryType.Home);
            }
            // isStoreDelivery is derived from the type so that every later field rule and layout
            // choice agrees with the checked button.
            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Fami
                    || paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.SevenEleven){
                paymentTempDTO.setStoreDelivery(true);
            }else {
                paymentTempDTO.setStoreDelivery(false);
            }
            //一律顯示宅配
            homeDeliveryButton.setVisibility(View.VISIBLE);
            checkDeliveryType(paymentTempDTO.getProductDeliveryType());
        } else {
            deliveryTypeGroup.setVisibility(View.GONE);
        }
    }

    /**
     * With no invoice data yet, the member default is loaded. Non-carrier types are used directly
     * and stored in paymentTempDTO. The two carrier types are held but not stored: a progress
     * dialog is shown, and verifyCarrierCode either stores them or falls back to the default type.
     * An empty default becomes InvoiceSelectEnum.getDefault(). Existing carrier data is displayed
     * here because initViews only displays non-carrier types itself.
     */
    private void initInvoice(){
        if (invoiceWithType == null ||
                invoiceWithType.getData() == null) {
            MemberCenterSettingDTO.InvoiceWithType source = MemberSettingHelper.getDefaultInvoice();
            //載具條碼 及 自然人憑證 需要檢查
            if (!source.isEmpty()){
                if (source.getType() != InvoiceSelectEnum.NaturalEvidence
                        && source.getType() != InvoiceSelectEnum.CellphoneCode){
                    invoiceWithType = source;
                    paymentTempDTO.setInvoiceWithType(invoiceWithType);
                }else {
                    invoiceWithType = source;
                    showProgress(getString(R.string.msg_wait));
                    // The type code sent to the service is "2" for CellphoneCode and "3" for
                    // NaturalEvidence; verifyCarrierId sends the same codes.
                    verifyCarrierCode(invoiceWithType.getType() == InvoiceSelectEnum.CellphoneCode ? "2" : "3");
                }
            }else {
                invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(InvoiceSelectEnum.getDefault());
            }
        } else {
            if (invoiceWithType.getType() == InvoiceSelectEnum.NaturalEvidence
                    || invoiceWithType.getType() == InvoiceSelectEnum.CellphoneCode){
                setInvoice(invoiceWithType.getType(), invoiceWithType.getData());
            }
        }
    }

    /**
     * Uses the same emptiness rules as the buyer but with the receiver flag. When empty, the last
     * used delivery id is looked up among the saved receivers, and if that yields nothing the
     * buyer is copied. If the receiver was present but incomplete and no saved match exists, the
     * incomplete receiver stays and the buyer copy is skipped, since receiverData is not null.
     */
    private void initReceiverData(){
        receiverData = paymentTempDTO.getReceiverDetailDTO();
        PaymentUserData source = receiverData;
        boolean isEmptyReceiverData;
        if (source == null){
            isEmptyReceiverData = true;
        }else {
            //只有3種狀況要檢查，
            //      1. 自取，只需填(收件人、電話)
            //      2. 宅配
            //              2.1   選擇 宅配
            //                    檢查欄位(收件人姓名、收件人電話、收件人地址)
            //              2.2   選擇 超取
            //                    檢查欄位(收件人姓名、收件人電話)
            //              2.3   選擇 選店
            //                    檢查欄位(收件人姓名、收件人電話)
            if (paymentTempDTO.isStoreDelivery()){
                isEmptyReceiverData = source.isKeyEmptyOfNameAndMobile(true);
            }else {
                isEmptyReceiverData = source.isKeyEmptyOfNameAndAddressAndMobile(true);
            }
        }

        //有無收件人資料

        if (isEmptyReceiverData) {
            // Reads the last delivery from checkOutDTO, not the copy bindDeliveryOptions placed in
            // paymentTempDTO.
            int deliveryId = checkOutDTO.getLastMemberDelivery().getDeliveryId();

            // Only positive ids are searched; an id of 0 or -1 goes straight to the buyer copy.
            if (deliveryId > 0) {
                List<UserMemberDeliveryDTO> deliveries = checkOutDTO.getReceivers();
                for (UserMemberDeliveryDTO dto : deliveries) {
                    if (deliveryId == dto.getDeliveryId()) {
                        receiverData = new PaymentUserData();
                        receiverData.setUserDataByDelivery(dto);
                        break;
                    }
                }
            }
            if (receiverData == null && buyerData != null) {
                try {
                    //直接拷貝一分購買人資料
                    receiverData = (PaymentUserData) buyerData.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Silent form of validateOrderData, used to enable the next button. It runs the same checks in
     * the same order and returns false at the first failure, but skips the no-send township check,
     * which only runs when the button is pressed.
     */
    private boolean preCheckData(){
        //購買資料
        boolean isBuyerDataPass;
        PaymentUserData buyerSrc = buyerData;
        if (buyerSrc == null){
            isBuyerDataPass = false;
        }else {
            //只有 非產品寄送方式  是可以只填 姓名 及 電話
            if (paymentTempDTO.isStoreDelivery()){
                isBuyerDataPass = !buyerSrc.isKeyEmptyOfNameAndMobile(false);
            }else {
                isBuyerDataPass = !buyerSrc.isKeyEmptyOfNameAndEmailAndMobile(false);
            }
        }
        if (!isBuyerDataPass){
            Log.d(logTag, "preCheckData: isBuyerDataPass = false");
            return false;
        }
        //收件資料
        boolean isReceiveDataPass;
        if (checkOutDTO.isHomeDelivery()){
            PaymentUserData receiveSrc = receiverData;
            if (receiveSrc == null){
                isReceiveDataPass = false;
            }else {
                //有 超商寄送 時，需要 電話或手機
                if (paymentTempDTO.isStoreDelivery()){
                    isReceiveDataPass = !receiveSrc.isKeyEmptyOfNameAndMobile(true);
                }else {
                    isReceiveDataPass = !receiveSrc.isKeyEmptyOfNameAndAddressAndMobile(true);
                }
            }
            if (!isReceiveDataPass){
                return false;
            }
            // For Home, a mobile number is required in addition to the key check above.
            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Home
                    && FlyTextUtils.isNullOrEmpty(receiverData.getMobile())){
                return false;
            }
            //超取時  電話 要 驗證是否為 手機號碼
            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Fami
                    || paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.SevenEleven){
                if (!FlyTextUtils.isMobileNumber(receiverData.getMobile())){
                    return false;
                }
            }
            // && binds tighter than ||, so this reads as (Fami with no Fami store) or (SevenEleven
            // with no Seven store).
            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Fami
                    && paymentTempDTO.getFamiStoreInfo() == null
                    || paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.SevenEleven
                    && paymentTempDTO.getSevenStoreInfo() == null){
                return false;
            }
        }
        return true;
    }

    /**
     * Needs nextButton, which initViews assigns near its end. Inside initViews the first call
     * comes from the final setBuyerData, and the earlier setReceiverData does not call it.
     */
    public void updateNextButton() {
        if (preCheckData()){
            nextButton.setEnabled(true);
        }else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // The arrays are loaded before initViews because the invoice and validation code it
        // triggers index into them.
        invoiceList = getResources().getStringArray(R.array.invoice_list);
        invoiceMessageList = getResources().getStringArray(R.array.invoice_message_list);
        noSendTownCodes = getResources().getStringArray(R.array.no_send_town_code_list);

        View v = inflater.inflate(R.layout.pay_presonal_fragment, container, false);
        initViews(v);
        AnalyticsTracker.sendAppView("購買資訊");
        return v;
    }

    /**
     * The dialog cannot be cancelled, which blocks input until dismissProgress runs. Each call
     * builds a new dialog and replaces the field.
     */
    private void showProgress(String strMsg) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(strMsg);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    /**
     * Order matters: delivery options set isStoreDelivery, then the buyer, receiver and invoice
     * sections read it, and nextButton must exist before the closing setBuyerData computes its
     * state.
     */
    private void initViews(View v) {
        PayNavigationView navigationView = (PayNavigationView) v.findViewById(R.id.payNavigationView);
        navigationView.setStep(PayActivity.PayStep.PersonalData.getValue());

        invoiceMsgText = (TextView) v.findViewById(R.id.tv_invoice_message);

        deliveryTypeGroup = (LinearLayout) v.findViewById(R.id.llPayDeliveryTypeGroup);

        famiDeliveryButton = (PayDeliveryTypeButton)v.findViewById(R.id.pdtBtnFami);
        famiDeliveryButton.setOnActionListener(deliveryTypeListener);
        sevenDeliveryButton = (PayDeliveryTypeButton)v.findViewById(R.id.pdtBtnSeven);
        sevenDeliveryButton.setOnActionListener(deliveryTypeListener);
        homeDeliveryButton = (PayDeliveryTypeButton)v.findViewById(R.id.pdtBtnHome);
        // The Home option has no branch chooser, badge or arrow, because it never opens a store
        // picker.
        homeDeliveryButton.setChoiceBranchVisible(false);
        homeDeliveryButton.setNewVisible(false);
        homeDeliveryButton.setArrowVisible(false);
        homeDeliveryButton.setOnActionListener(deliveryTypeListener);

        bindDeliveryOptions();

        LinearLayout buyerInfoGroup = (LinearLayout) v.findViewById(R.id.ll_buyer_info_group);
        buyerInfoText = (TextView) v.findViewById(R.id.tv_buyer_info_content);
        buyerInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
                intent.putExtra("setting_page_enum", SettingFragmentEnum.BuyerManagement);
                // Started on the activity, so the chosen buyer comes back through the activity's
                // result handling rather than this fragment's onActivityResult.
                getActivity().startActivityForResult(intent, SettingFragmentEnum.SelfManagement.ordinal());
            }
        });

        initBuyerData();

        receiverInfoGroup = (LinearLayout) v.findViewById(R.id.ll_receiver_info_group);

        // setCompoundDrawables uses the drawable's own bounds, so they are set to the minimum size
        // first; the filter tints the icon green with SRC_IN.
        Drawable drawableGreenCheck = ContextCompat.getDrawable(getActivity(), R.drawable.icon_check_green);
        drawableGreenCheck.setBounds(0, 0, drawableGreenCheck.getMinimumWidth(), drawableGreenCheck.getMinimumHeight());
        ColorFilter filter = new PorterDuffColorFilter(ColorUtils.getColor3(R.color.green_5ca577), PorterDuff.Mode.SRC_IN);
        drawableGreenCheck.setColorFilter(filter);
        receiverMsgText = (TextView) v.findViewById(R.id.tvReceiverMsg);
        receiverMsgText.setCompoundDrawables(drawableGreenCheck,null,null,null);

        receiverErrorText = (TextView) v.findViewById(R.id.tvReceiverErrorMsg);
        // receiverInfoText is assigned only in this branch, and setReceiverData dereferences it,
        // so it may be called only for home-delivery checkouts.
        if (checkOutDTO.isHomeDelivery()) {
            receiverInfoGroup.setVisibility(View.VISIBLE);
            receiverInfoText = (TextView) v.findViewById(R.id.tv_receiver_info_content);
            receiverInfoText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), MemberCenterSettingActivity.class);
                    intent.putExtra("setting_page_enum", SettingFragmentEnum.AddressChoose);
                    // The current delivery type's value is passed along with the address-choose
                    // page, so paymentTempDTO must already hold a type here.
                    intent.putExtra("pay_delivery_type",paymentTempDTO.getProductDeliveryType().getValue());
                    getActivity().startActivityForResult(intent, SettingFragmentEnum.AddressChoose.ordinal());
                }
            });

            //收件資料 bingding部分
            //1. 預設 嘗試 使用 上次選擇 收件人資訊
            initReceiverData();

            setReceiverData(receiverData);
        } else {
            receiverInfoGroup.setVisibility(View.GONE);
        }

        invoiceInfoGroup = (LinearLayout) v.findViewById(R.id.ll_invoice_info_group);
        // The no-receipt flag from the checkout is written into paymentTempDTO each time the views
        // are built.
        paymentTempDTO.setIsNoReceipt(noReceipt);
        if (!noReceipt){
            invoiceInfoGroup.setVisibility(View.VISIBLE);
            invoiceInfoText = (TextView) v.findViewById(R.id.tv_invoice_info_content);
            invoiceInfoText.setOnClickListener(invoiceClickListener);
            initInvoice();

            //給予預設值，有獲得發票資料的話，就會再覆蓋這份資料
            if (invoiceWithType.getType() != InvoiceSelectEnum.NaturalEvidence
                    && invoiceWithType.getType() != InvoiceSelectEnum.CellphoneCode){
                setInvoice(invoiceWithType.getType(), invoiceWithType.getData());
            }
        } else {
            invoiceInfoGroup.setVisibility(View.GONE);
        }

        nextButton = (Button) v.findViewById(R.id.pay_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateOrderData shows an alert for the first problem found. On success, the
                // current buyer, receiver and invoice are written into paymentTempDTO before
                // moving to PaymentMethods. Otherwise the button is disabled until the next
                // updateNextButton.
                if (payFragmentListener != null && validateOrderData()) {
                    paymentTempDTO.setBuyerDetailDTO(buyerData);
                    paymentTempDTO.setReceiverDetailDTO(receiverData);
                    paymentTempDTO.setInvoiceWithType(invoiceWithType);
                    payFragmentListener.onPayStepResult(PayActivity.PayStep.PaymentMethods, paymentTempDTO);
                }else {
                    nextButton.setEnabled(false);
                }
            }
        });

        setBuyerData(buyerData);
    }

    /**
     * With store delivery it shows name and mobile; otherwise it shows name, mobile and email,
     * plus the address when there is one. Only complete data replaces buyerData and is stored in
     * paymentTempDTO. Null or incomplete input shows the prompt and keeps the previous buyer. The
     * next button is refreshed in both cases.
     */
    public void setBuyerData(PaymentUserData buyerDTO) {
        if (buyerDTO == null
                || (paymentTempDTO.isStoreDelivery() ? buyerDTO.isKeyEmptyOfNameAndMobile(false) : buyerDTO.isKeyEmptyOfNameAndEmailAndMobile(false))){
            buyerInfoText.setText(R.string.paypersonal_plz_fill_buyer_info);
        }else {
            if (paymentTempDTO.isStoreDelivery()){
                buyerInfoText.setText(getString(R.string.multiline_2, buyerDTO.getName(), buyerDTO.getMobile()));
            }else {
                if (FlyTextUtils.isNullOrEmpty(buyerDTO.getCompleteAddress())) {
                    buyerInfoText.setText(getString(R.string.multiline_3, buyerDTO.getName(), buyerDTO.getMobile(), buyerDTO.getEmail()));
                } else {
                    buyerInfoText.setText(getString(R.string.multiline_4, buyerDTO.getName(), buyerDTO.getMobile(), buyerDTO.getEmail(), buyerDTO.getCompleteAddress()));
                }
            }
            buyerData = buyerDTO;
            paymentTempDTO.setBuyerDetailDTO(buyerData);
        }
        updateNextButton();
    }

    /**
     * Updates invoiceWithType in place and shows the label and message found by the shared index,
     * with details appended per type through the multiline formats. CellphoneCode,
     * NaturalEvidence, DuplexCodePaper and TriplexCodePaper read data, so they need it non-null;
     * OtherDonate tolerates null. The result is not written to paymentTempDTO; the callers or the
     * next button do that.
     */
    public void setInvoice(InvoiceSelectEnum invoiceEnum, MemberCenterSettingDTO.InvoiceDTO data) {
        invoiceWithType.setType(invoiceEnum);
        invoiceWithType.setData(data);

        int index = InvoiceSelectEnum.getInvoiceTextIndexByEnum(invoiceEnum);
        invoiceMsgText.setText(invoiceMessageList[index]);
        String content = invoiceList[index];
        String url = null;
        switch (invoiceEnum) {
            case DreamDonate:
            case KataraDonate:
                url = "";
                break;
            case GenesisDonate:
                url = "http://www.genesis.org.tw/benefaction.php";
                break;
            case SunshineDonate:
                url = "http://www.sunshine.org.tw/about/story.asp";
                break;
            case CellphoneCode:
            case NaturalEvidence:
                content = getString(R.string.multiline_2, content, data.getCarrierId());
                break;
            case OtherDonate:
                if (data != null){
                    content = getString(R.string.multiline_2, content, data.getLoveCodeCompanyName());
                }
                url = "https://www.einvoice.nat.gov.tw/APMEMBERVAN/XcaOrgPreserveCodeQuery/XcaOrgPreserveCodeQuery?CSRT=8396858996934606537";
                break;
            case DuplexCodePaper:
                content = getString(R.string.multiline_3, content, data.getInvoiceBuyerName(), data.getInvoiceBuyerAddress());
                break;
            case TriplexCodePaper:
                content = getString(R.string.multiline_5, content, data.getCompanyTitle(), data.getUnifiedSerialNumber(), data.getInvoiceBuyerName(), data.getInvoiceBuyerAddress());
                break;
        }
        invoiceInfoText.setText(content);
        // A null url gives a plain, left-aligned message with no tap action. An empty url
        // (DreamDonate, KataraDonate) gives a right-aligned, highlighted message that still does
        // nothing. A non-empty url also makes the message open that page.
        if (url == null) {
            invoiceMsgText.setGravity(Gravity.LEFT);
            invoiceMsgText.setTextColor(contentTextColor);
            invoiceMsgText.setOnClickListener(null);

        } else {
            invoiceMsgText.setGravity(Gravity.RIGHT);
            invoiceMsgText.setTextColor(highlightColor);
            if (FlyTextUtils.isNullOrEmpty(url)) {
                invoiceMsgText.setOnClickListener(null);
                return;
            }

            // The url travels in the view tag and is read back in onClick. Opening it with
            // ACTION_VIEW hands it to whatever app handles the link, and any failure is only
            // logged.
            invoiceMsgText.setTag(url);
            invoiceMsgText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(view.getTag().toString()));

                        startActivity(i);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }

                }
            });
        }
    }

    /**
     * Called from onActivityResult with the picked branch. setStoreDelivery runs before the type
     * is set, so its inner button check sees the old type; the final updateNextButton recomputes
     * it with the Fami type and store in place.
     */
    public void onFamiStoreSelected(BranchStroeDTO famiStoreDTO) {
        checkDeliveryType(ProductDeliveryType.Fami);
        setStoreDelivery(true);
        paymentTempDTO.setProductDeliveryType(ProductDeliveryType.Fami);
        paymentTempDTO.setFamiStoreInfo(famiStoreDTO.toPickupStoreDTO());
        setFamiStoreInfo(paymentTempDTO.getFamiStoreInfo());
        updateNextButton();
    }

    public void onSevenStoreSelected(BranchStroeDTO sevenStoreDTO) {
        checkDeliveryType(ProductDeliveryType.SevenEleven);
        setStoreDelivery(true);
        paymentTempDTO.setProductDeliveryType(ProductDeliveryType.SevenEleven);
        paymentTempDTO.setSevenStoreInfo(sevenStoreDTO.toPickupStoreDTO());
        setSevenStoreInfo(paymentTempDTO.getSevenStoreInfo());
        updateNextButton();
    }

    /**
     * A null or invalid store leaves the button's branch text as it was. setFamiStoreInfo below
     * follows the same rule.
     */
    public void setSevenStoreInfo(PickupStoreDTO myStore) {
        if (myStore == null) {
            return;
        }
        if (myStore.isDataVaild()) {
            sevenDeliveryButton.setStoreBranch(myStore.getStoreName(), myStore.getStoreAddr());
        }
    }

    public void setFamiStoreInfo(PickupStoreDTO myStore) {
        if (myStore == null) {
            return;
        }
        if (myStore.isDataVaild()) {
            famiDeliveryButton.setStoreBranch(myStore.getStoreName(), myStore.getStoreAddr());
        }
    }

    /**
     * An empty receiver (null, or no name and mobile) shows the prompt and leaves receiverData and
     * the error and check views as they were. Store delivery shows name and mobile, with the check
     * mark if the mobile passes isMobileNumber and an error otherwise. Home shows name, mobile and
     * address, hides the check mark, and shows an error when the address is empty. The next button
     * is not refreshed here.
     */
    public void setReceiverData(PaymentUserData receiverDTO) {
        if (receiverDTO == null
                || receiverDTO.isKeyEmptyOfNameAndMobile(true)){
            receiverInfoText.setText(R.string.paypersonal_plz_fill_receiver_info);
        }else {
            if (paymentTempDTO.isStoreDelivery()){
                receiverInfoText.setText(getString(R.string.multiline_2, receiverDTO.getName(), receiverDTO.getMobile()));
                if (FlyTextUtils.isMobileNumber(receiverDTO.getMobile())){
                    receiverErrorText.setVisibility(View.GONE);
                    receiverMsgText.setVisibility(View.VISIBLE);
                }else {
                    receiverErrorText.setVisibility(View.VISIBLE);
                    receiverErrorText.setText(getString(R.string.paypersonal_plz_fill_receiver_mobile));
                    receiverMsgText.setVisibility(View.GONE);
                }
            }else {
                receiverInfoText.setText(getString(R.string.multiline_3, receiverDTO.getName(), receiverDTO.getMobile(), receiverDTO.getCompleteAddress()));
                receiverMsgText.setVisibility(View.GONE);
                //地址
                if (FlyTextUtils.isNullOrEmpty(receiverDTO.getCompleteAddress())){
                    receiverErrorText.setVisibility(View.VISIBLE);
                    receiverErrorText.setText(getString(R.string.paypersonal_plz_fill_receiver_address));
                }else {
                    receiverErrorText.setVisibility(View.GONE);
                }
            }
            receiverData = receiverDTO;
            paymentTempDTO.setReceiverDetailDTO(receiverDTO);
        }
    }

    /**
     * Public entry point that both redraws the receiver and re-evaluates the next button.
     */
    public void updateReceiver(PaymentUserData receiverData) {
        setReceiverData(receiverData);
        updateNextButton();
    }

    /**
     * Started from the fragment, so the picked branch comes back to this fragment's
     * onActivityResult. The checkout's bid is passed as a query parameter.
     */
    private void openFamiStoreWebView() {

        Intent intent = new Intent(getContext(), PayDeliveryStoreWebViewActivity.class);

        intent.putExtra("title", getString(R.string.crm_choice_branch_store));

        String url = "https://mfme.map.com.tw/default.asp?cvsname=www.shop.example&cvsid=" + checkOutDTO.getBid() + "&cvstemp=&exchange=true";

        intent.putExtra("url", url);

        // 4321 and 4322 are the request codes that onActivityResult uses to route the picked store. Changing a
        // code here means changing it there too.
        startActivityForResult(intent, 4321);
    }

    private void openSevenStoreWebView() {

        // A previously picked SevenEleven store id is passed so the map can open on it; with none,
        // the parameter is empty.
        String preStoreId = "";
        if(paymentTempDTO != null
                && paymentTempDTO.getSevenStoreInfo() != null) {
            preStoreId = paymentTempDTO.getSevenStoreInfo().getStoreId();
        }
        // The host comes from the app_host string resource, so the picker follows the build's
        // configured server.
        String host = "https://" + getResources().getString(R.string.app_host);
        String url = host + "/ISP/SevenEMap?tempvar=&storeId=" + preStoreId + "&app=True";

        Intent intent = new Intent(getContext(), PayDeliveryStoreWebViewActivity.class);

        intent.putExtra("title", getString(R.string.crm_choice_branch_store));

        intent.putExtra("url", url);

        startActivityForResult(intent, 4322);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick, a missing intent or a missing "branchStroe" extra all leave the
        // delivery choice untouched. Request codes other than the two store codes do nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        if (!data.hasExtra("branchStroe")) {
            return;
        }

        BranchStroeDTO branchStroeDTO = (BranchStroeDTO) data.getSerializableExtra("branchStroe");

        Log.e(logTag, "branchStroe = " + branchStroeDTO.toString());

        switch (requestCode) {
            case 4321:
                onFamiStoreSelected(branchStroeDTO);
                break;
            case 4322:
                onSevenStoreSelected(branchStroeDTO);
                break;
        }
    }

    /**
     * Repeats preCheckData's checks in the same order, but shows an alert for the first failure
     * and adds the no-send township check last. For example, with Fami chosen and a receiver
     * mobile that fails isMobileNumber, the store-pickup mobile alert is shown, and a missing
     * store is reported only after the mobile passes.
     */
    private boolean validateOrderData() {

        AlertDialogHelper dialog;

        boolean isBuyerDataValid;
        boolean isReceiverDataValid;

        isBuyerDataValid = isBuyerDataValid();

        if (!isBuyerDataValid) {
            //請填寫購買人資料
            dialog = new AlertDialogHelper(getActivity());
            dialog.setMessage(getString(R.string.paypersonal_plz_fill_buyer_info));
            dialog.setCancelButton(getString(R.string.confirm));
            dialog.show();
            return false;
        }

        if (checkOutDTO.isHomeDelivery()) {
            isReceiverDataValid = isReceiverDataValid();

            if (!isReceiverDataValid) {
                dialog = new AlertDialogHelper(getActivity());
                dialog.setMessage(getString(R.string.paypersonal_plz_fill_receiver_info));
                dialog.setCancelButton(getString(R.string.confirm));
                dialog.show();
                return false;
            }

            //宅配才需要判斷
            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Home && FlyTextUtils.isNullOrEmpty(receiverData.getMobile())) {
                dialog = new AlertDialogHelper(getActivity());
                dialog.setMessage(getString(R.string.paypersonal_plz_fill_receiver_mobile));
                dialog.setCancelButton(getString(R.string.confirm));
                dialog.show();
                return false;
            }

            if ((paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Fami || paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.SevenEleven)
                    && !FlyTextUtils.isMobileNumber(receiverData.getMobile())) {
                dialog = new AlertDialogHelper(getActivity());
                dialog.setMessage(getString(R.string.alert_mobilenumber_error_format_store_pickup));
                dialog.setCancelButton(getString(R.string.confirm));
                dialog.show();
                return false;
            }

            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.Fami && paymentTempDTO.getFamiStoreInfo() == null) {
                dialog = new AlertDialogHelper(getActivity());
                dialog.setMessage(getString(R.string.paypersonal_plz_choice_pickup_store));
                dialog.setCancelButton(getString(R.string.confirm));
                dialog.show();
                return false;
            }
            if (paymentTempDTO.getProductDeliveryType() == ProductDeliveryType.SevenEleven && paymentTempDTO.getSevenStoreInfo() == null) {
                dialog = new AlertDialogHelper(getActivity());
                dialog.setMessage(getString(R.string.paypersonal_plz_choice_pickup_store));
                dialog.setCancelButton(getString(R.string.confirm));
                dialog.show();
                return false;
            }

            // Exact string match against the receiver's township id. It runs for every delivery
            // type inside this branch, store pickup included.
            for (String ntc : noSendTownCodes) {
                if (ntc.equals(receiverData.getTownshipsId())) {
                    dialog = new AlertDialogHelper(getActivity());
                    dialog.setMessage(getString(R.string.paypersonal_sorry_its_no_send_area));
                    dialog.setCancelButton(getString(R.string.confirm));
                    dialog.show();

                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Same buyer rule as preCheckData: name and mobile for store delivery, plus email otherwise;
     * null fails.
     */
    private boolean isBuyerDataValid() {
        PaymentUserData source = buyerData;
        if (source == null) {
            return false;
        }
        if (paymentTempDTO.isStoreDelivery()){
            return !source.isKeyEmptyOfNameAndMobile(false);
        }
        return !source.isKeyEmptyOfNameAndEmailAndMobile(false);
    }

    /**
     * Same receiver rule as preCheckData: name and mobile for store delivery, name, address and
     * mobile otherwise; null fails.
     */
    private boolean isReceiverDataValid() {
        PaymentUserData source = receiverData;
        if (source == null) {
            return false;
        }
        if (paymentTempDTO.isStoreDelivery()){
            return !(source.isKeyEmptyOfNameAndMobile(true));
        }
        return !(source.isKeyEmptyOfNameAndAddressAndMobile(true));
    }

    /**
     * Does nothing when no dialog was created or it is already hidden, so it can be called from
     * every exit path.
     */
    private void dismissProgress(){
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        // Disposing the pending requests stops their callbacks from calling setInvoice on views
        // that no longer exist; the progress dialog is dismissed so it does not outlive the view.
        disposables.clear();
        dismissProgress();
        super.onDestroyView();
    }

    /**
     * The request runs on the io scheduler and its result is delivered on the main thread. An
     * error, a failed status, a null body or a non-OK body falls back to the default invoice and
     * shows an alert carrying the response code. Valid data sets the carrier id on the existing
     * invoice data, stores it, shows it and resets the saved codes. Otherwise a saved carrier id,
     * if there is one, goes to verifyCarrierId; with none, the default invoice is used with no
     * alert.
     */
    private void verifyCarrierCode(String invoiceTypeValue) {
        disposables.add(ServiceRegistry
                .getInstance()
                .memberCenterService
                .getCarrierCode(invoiceTypeValue)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<String>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(InvoiceSelectEnum.getDefault());
                        setInvoice(invoiceWithType.getType(), invoiceWithType.getData());

                        showAlert(FlyTextUtils.withNetworkCode(getString(R.string.paypersonal_member_carrier_info_error), -1, -1000));
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<String>> response) {
                        if (!response.isSuccessful() || response.body() == null || !response.body().isResponseOK()) {
                            dismissProgress();
                            invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(InvoiceSelectEnum.getDefault());
                            setInvoice(invoiceWithType.getType(), invoiceWithType.getData());

                            showAlert(FlyTextUtils.withNetworkCode(getString(R.string.paypersonal_member_carrier_info_error), response.code(), -1000));
                            return;
                        } else if (response.body().isDataValid()){
                            dismissProgress();
                            //獲得載具編號
                            invoiceWithType.getData().setCarrierId(response.body().getData());
                            paymentTempDTO.setInvoiceWithType(invoiceWithType);
                            setInvoice(invoiceWithType.getType(), invoiceWithType.getData());
                            MemberSettingHelper.resetCodes(invoiceWithType.getType());
                        }else {
                            if (FlyTextUtils.isNullOrEmpty(invoiceWithType.getData().getCarrierId())) {
                                dismissProgress();
                                invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(InvoiceSelectEnum.getDefault());
                                setInvoice(invoiceWithType.getType(), invoiceWithType.getData());
                                return;
                            }
                            // the progress dialog stays open until the saved carrier id is checked
                            verifyCarrierId();

                        }
                    }
                }));

    }

    /**
     * Sends the held carrier id with the same type code to saveCarrierCode. The progress dialog is
     * dismissed on every outcome. Any failure falls back to the default invoice without an alert,
     * and success stores, shows and resets the codes as in verifyCarrierCode.
     */
    private void verifyCarrierId() {
        disposables.add(ServiceRegistry
                .getInstance()
                .memberCenterService
                .saveCarrierCode(
                        invoiceWithType.getData().mCarrierId
                        , invoiceWithType.getType() == InvoiceSelectEnum.CellphoneCode ? "2" : "3"
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<String>>>() {
                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgress();
                        invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(InvoiceSelectEnum.getDefault());
                        setInvoice(invoiceWithType.getType(), invoiceWithType.getData());
                    }

                    @Override
                    public void onSuccess(Response<WebApiCmdResponse<String>> response) {
                        dismissProgress();
                        if (!response.isSuccessful() || response.body() == null || !response.body().isDataValid() || !response.body().isResponseOK()) {
                            invoiceWithType = new MemberCenterSettingDTO.InvoiceWithType(InvoiceSelectEnum.getDefault());
                            setInvoice(invoiceWithType.getType(), invoiceWithType.getData());
                            return;
                        }
                        paymentTempDTO.setInvoiceWithType(invoiceWithType);

                        setInvoice(invoiceWithType.getType(), invoiceWithType.getData());

                        MemberSettingHelper.resetCodes(invoiceWithType.getType());
                    }
                }));
    }

    /**
     * Changing the flag changes both the required fields and the text layout, so both sections are
     * redrawn; setBuyerData also refreshes the next button.
     */
    private void setStoreDelivery(boolean isStoreDelivery){
        paymentTempDTO.setStoreDelivery(isStoreDelivery);

        setBuyerData(buyerData);
        setReceiverData(receiverData);
    }

    /**
     * Checks exactly one of the three buttons and, for a store type, redraws its branch text from
     * the saved store if one exists.
     */
    private void checkDeliveryType(ProductDeliveryType productDeliveryType){
        switch (productDeliveryType){
            case Fami:
                famiDeliveryButton.setCheck(true);
                sevenDeliveryButton.setCheck(false);
                homeDeliveryButton.setCheck(false);
                if (paymentTempDTO.getFamiStoreInfo() != null){
                    setFamiStoreInfo(paymentTempDTO.getFamiStoreInfo());
                }
                break;
            case Home:
                famiDeliveryButton.setCheck(false);
                sevenDeliveryButton.setCheck(false);
                homeDeliveryButton.setCheck(true);
                break;
            case SevenEleven:
                famiDeliveryButton.setCheck(false);
                sevenDeliveryButton.setCheck(true);
                homeDeliveryButton.setCheck(false);
                if (paymentTempDTO.getSevenStoreInfo() != null){
                    setSevenStoreInfo(paymentTempDTO.getSevenStoreInfo());
                }
                break;
        }
    }

    /**
     * The cap is the option's max quantity times the checkout's count per pair, and 0 means no
     * limit. For example, a max of 5 with count per pair 2 gives 10: a quantity of 12 leaves the
     * button hidden and disabled, while 10 shows and enables it. Home is never limited; only its
     * promo text is set.
     */
    private void bindDeliveryOption(DeliveryOptionDTO deliveryOptionDTO, int resultQuantity){
        final int globalMaxQuantity = deliveryOptionDTO.getMaxQuantity() * checkOutDTO.getCountPerPair();
        if (deliveryOptionDTO.getProductDeliveryType() == ProductDeliveryType.Fami) {
            if (globalMaxQuantity >= resultQuantity || globalMaxQuantity == 0) {
                famiDeliveryButton.setVisibility(View.VISIBLE);
                if (!FlyTextUtils.isNullOrEmpty(deliveryOptionDTO.getPromoTips())) {
                    famiDeliveryButton.setPromoDescription("► " + deliveryOptionDTO.getPromoTips());
                }
                paymentTempDTO.setFamiBtnEnable(true);
            }
        } else if (deliveryOptionDTO.getProductDeliveryType() == ProductDeliveryType.SevenEleven) {
            if (globalMaxQuantity >= resultQuantity || globalMaxQuantity == 0) {
                sevenDeliveryButton.setVisibility(View.VISIBLE);
                if (!FlyTextUtils.isNullOrEmpty(deliveryOptionDTO.getPromoTips())) {
                    sevenDeliveryButton.setPromoDescription("► " + deliveryOptionDTO.getPromoTips());
                }
                paymentTempDTO.setSevenBtnEnable(true);
            }
        } else if (deliveryOptionDTO.getProductDeliveryType() == ProductDeliveryType.Home) {
            if (!FlyTextUtils.isNullOrEmpty(deliveryOptionDTO.getPromoTips())) {
                homeDeliveryButton.setPromoDescription("► " + deliveryOptionDTO.getPromoTips());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The colors are read first because setInvoice needs them and only runs after the views
        // exist.
        super.onAttach(activity);

        highlightColor = activity.getResources().getColor(R.color.blue_1c57ff);
        contentTextColor = activity.getResources().getColor(R.color.pay_personal_content_text_color);

        if (activity instanceof PayCallback) {
            try {
                payFragmentListener = (PayCallback) activity;
            } catch (ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement PayFragmentListener");
            }
        }

        // Without arguments it returns early and the DTO fields stay null. With arguments that
        // lack either key, it throws and points to newInstance.
        if(getArguments() == null) {
            return;
        }

        if (!getArguments().containsKey("check_out")
                || !getArguments().containsKey("payment_temp")) {
            throw new IllegalArgumentException("please use function newInstance(CheckOutDTO checkOut, PaymentTempDTO paymentTempDTO, int theme)");
        }
        checkOutDTO = (CheckOutDTO) getArguments().getSerializable("check_out");

        paymentTempDTO = (PaymentTempDTO) getArguments().getSerializable("payment_temp");

        initData(checkOutDTO, paymentTempDTO);
    }

}
