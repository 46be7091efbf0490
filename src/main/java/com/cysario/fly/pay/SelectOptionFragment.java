/*
 * Handles the first checkout step, where the buyer picks the quantity, product option and store
 * before entering personal data. onCreate loads the checkout and the payment draft from the
 * arguments, then copies deal fields and the stored external id into the draft. onCreateView sets
 * up the price view and shows one quantity panel: group coupon, option list, or plain quantity,
 * plus a store picker when the deal has stores. Child views call back into this fragment through
 * StoreSelectListener so that a chosen store's stock limits the visible quantity panel. The next
 * button runs submitSelection, which writes the choices into the draft and hands it to the host
 * PayCallback.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.TrackingPurchase;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.GroupCouponInfoDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.pay.model.ShoppingItem;
import com.cysario.fly.pay.view.CalculatedView;
import com.cysario.fly.pay.view.NonOptionView;
import com.cysario.fly.pay.view.OptionView;
import com.cysario.fly.pay.view.PayNavigationView;
import com.cysario.fly.pay.view.StoreView;
import com.teldebex.e7plife.R;

import java.util.List;

public class SelectOptionFragment
        extends BaseFragment implements StoreSelectListener
{
    private static final String STR_PRODUCT_IMAGE_URL = "product_image_url";
    private static final String STR_PAYMENT_TEMP = "payment_temp";
    private static final String STR_CHECK_OUT = "check_out";
    private CheckOutDTO checkOut;
    private PaymentTempDTO paymentTemp;
    private Button nextButton;
    private CalculatedView calculatedView;
    private StoreView storeView;
    private NonOptionView nonOptionView;
    private OptionView optionView;
    private String productImageUrl;

    /**
     * Set in onAttach from the host activity; submitSelection only reports a result while it is
     * non-null.
     */
    private PayCallback listener = null;

    public SelectOptionFragment()
    {
    }

    /**
     * The order of checks: the amount first, then the store, option and plain quantity panels,
     * each only if it is visible. Price, quantity and shipping fee are written to paymentTemp
     * before the later checks, so a failed store or option check still leaves those three values
     * updated. Any failed check returns without calling the listener.
     */
    private void submitSelection()
    {
        if (!calculatedView.validateAmount()) return;
        double price = calculatedView.getPrice();
        int quantity = calculatedView.getQuantity();
        double shippingFee = calculatedView.getShippingFee();

        paymentTemp.setPrice(price);
        paymentTemp.setBoughtQuantity(quantity);
        paymentTemp.setShippingFee(shippingFee);

        // The store picker is visible only when onCreateView found at least one store, so deals
        // without stores skip this check.
        if (storeView != null && storeView.getVisibility() == View.VISIBLE)
        {
            if (!storeView.checkStoreSelected()) return;
            CheckOutDTO.StoreDTO store = storeView.getCurrentStore();
            paymentTemp.setStore(store);
        }

        if (optionView != null && optionView.getVisibility() == View.VISIBLE)
        {
            if (!optionView.checkQuantity()) return;
            List<ShoppingItem> shoppingItems = optionView.getShoppingItems();
            paymentTemp.setShoppingItems(shoppingItems);
        }
        if (nonOptionView != null && nonOptionView.getVisibility() == View.VISIBLE)
        {
            if (!nonOptionView.checkQuantity()) return;
        }
        if (listener != null)
        {
            // Moves the flow on to the personal data step with the filled draft.
            listener.onPayStepResult(PayActivity.PayStep.PersonalData, paymentTemp);
        }
    }

    /**
     * Each argument must be Serializable for the Bundle; onCreate reads these keys back.
     */
    public static SelectOptionFragment newInstance(String productImageUrl, CheckOutDTO checkOut, PaymentTempDTO paymentTemp, int appTheme)
    {
        SelectOptionFragment fragment = new SelectOptionFragment();
        Bundle args = new Bundle();
        args.putSerializable(STR_PRODUCT_IMAGE_URL, productImageUrl);
        args.putSerializable(STR_CHECK_OUT, checkOut);
        args.putSerializable(STR_PAYMENT_TEMP, paymentTemp);
        fragment.setArguments(args);
        fragment.setPageTheme(appTheme);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.pay_select_option_fragment, container, false);
        PayNavigationView payNavigationView = (PayNavigationView)rootView.findViewById(R.id.pay_navigation_view);
        // Marks the progress bar at the option-selection step.
        payNavigationView.setStep(PayActivity.PayStep.SelectOption.getValue());

        calculatedView = (CalculatedView)rootView.findViewById(R.id.pay_calculated_view);
        calculatedView.setProductImage(productImageUrl);
        calculatedView.setCheckOut(checkOut);
        calculatedView.setPaymentTemp(paymentTemp);

        storeView = (StoreView)rootView.findViewById(R.id.pay_store_view);
        // The store picker appears only with at least one store. A null store list counts as
        // empty, as in the non-option branch below.
        if (checkOut.getStores() != null && checkOut.getStores().size() > 0)
        {
            storeView.setVisibility(View.VISIBLE);
            storeView.setCallBack(this);
            storeView.setCheckOut(checkOut);
            storeView.setPaymentTemp(paymentTemp);
        }

        optionView = (OptionView)rootView.findViewById(R.id.pay_option_view);
        nonOptionView = (NonOptionView)rootView.findViewById(R.id.pay_non_option_view);

        // A group coupon fixes the quantity from the coupon's bought quantity and shows neither
        // the option panel nor the plain panel, so submitSelection skips both of their checks.
        if (checkOut.isGroupCoupon())
            {
                GroupCouponInfoDTO groupCouponInfo = checkOut.getGroupCouponInfo();
                paymentTemp.setGroupCouponInfo(groupCouponInfo);
                int boughtQuantity = groupCouponInfo.getBoughtQuantity();
                onPaymentTypeSelected(boughtQuantity);
            }
        else if (checkOut.getOptions().size() > 0)
        {
            optionView.setVisibility(View.VISIBLE);
            optionView.setCallBack(this);
            optionView.setCheckOut(checkOut);
            optionView.setPaymentTemp(paymentTemp);
        }
        else
        {
            nonOptionView.setVisibility(View.VISIBLE);
            nonOptionView.setCallBack(this);
            nonOptionView.setCheckout(checkOut);
            nonOptionView.setPaymentTemp(paymentTemp);
            // With exactly one store, its stock limit is applied at once. With several stores, no
            // limit is set until onStoreSelected runs for the chosen one.
            if (checkOut.getStores() != null && checkOut.getStores().size() > 0)
            {
                if (checkOut.getStores().size() == 1)
                {
                    CheckOutDTO.StoreDTO store = checkOut.getStores().get(0);
                    nonOptionView.setStoreLimit(store.getStorage(), store.hasLimit());
                }
            }
            else
            {
                // no stores: no store-based limit
                nonOptionView.setStoreLimit(99999, false);
            }
        }

        nextButton = (Button)rootView.findViewById(R.id.pay_next);
        nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                submitSelection();
            }
        });

        AnalyticsTracker.sendAppView("商品規格");
        AnalyticsTracker.trackPurchaseStep(TrackingPurchase.CheckoutStep.PRODUCT_SPEC);

        return rootView;
    }

    /**
     * Called by the store picker. The option panel gets only the storage count, while the plain
     * panel also gets whether that store enforces a limit. Only panels that are currently visible
     * are updated.
     */
    @Override
    public void onStoreSelected(CheckOutDTO.StoreDTO store)
    {

        if (optionView != null && optionView.getVisibility() == View.VISIBLE)
        {
            optionView.setStoreLimit(store.getStorage());
        }
        if (nonOptionView != null && nonOptionView.getVisibility() == View.VISIBLE)
        {
            nonOptionView.setStoreLimit(store.getStorage(), store.hasLimit());
        }
    }

    /**
     * Throws at attach time when the host does not implement PayCallback, so listener is never
     * silently null for a wrongly hosted fragment.
     */
    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof PayCallback)
        {
            this.listener = (PayCallback)activity;
        }
        else
        {
            throw new ClassCastException("activity must implements PayFragmentListener");
        }
    }

    /**
     * Also used directly by onCreateView for group coupons, to push the coupon's fixed quantity
     * into the price view.
     */
    @Override
    public void onPaymentTypeSelected(final int quantity)
    {
        calculatedView.setQuantity(quantity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (null != getArguments())
        {
            productImageUrl = getArguments().getString(STR_PRODUCT_IMAGE_URL);
            checkOut = (CheckOutDTO)getArguments().getSerializable(STR_CHECK_OUT);

            // The draft must be present in the arguments; the setters below dereference it without
            // a null check.
            paymentTemp = (PaymentTempDTO)getArguments().getSerializable(STR_PAYMENT_TEMP);
            paymentTemp.setBid(checkOut.getBid());
            paymentTemp.setDealName(checkOut.getDealName());
            paymentTemp.setChannel(checkOut.getChannel());
            paymentTemp.setHowToDelivery(checkOut.getHowToDelivery());
            paymentTemp.setIsHomeDeliveryOrNot(checkOut.isHomeDelivery());
            paymentTemp.setIsShoppingCartOrNot(checkOut.isShoppingCart());
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            // A missing preference gives an empty external id, not null.
            String extId = preferences.getString("PREFS_EXTID", "");
            paymentTemp.setExtId(extId);
        }
    }
}
