/*
 * Runs the option-selection step of a payment flow. onCreate unpacks the checkout and payment-temp
 * objects from the fragment arguments and copies checkout fields into the payment temp.
 * onCreateView picks one of three modes from the checkout: group coupon, option list, or single
 * item. Child views report quantity and store changes back through PaySelectOptionListener, and
 * this fragment forwards them to the calculated view or to the stock limits of the active view.
 * The next button runs submit, which checks each visible view in turn, fills the payment temp and
 * asks the host activity to open the PersonalData step.
 */
package com.cysario.fly.pay;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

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

public class PaySelectOptionFragment extends BaseFragment implements
		PaySelectOptionListener {
	/**
	 * Set from the arguments in onCreate. paymentTemp is the one object filled in on this step and
	 * handed to the next step.
	 */
	private String productImageUrl;
	private CheckOutDTO checkOut;
	private PaymentTempDTO paymentTemp;
	private PayFragmentListener listener;

	private CalculatedView calculatedView;
	private StoreView storeView;
	private OptionView optionView;
	private NonOptionView nonOptionView;
	private Button nextButton;

	/**
	 * The three data objects go into the argument Bundle. pageTheme is set on the instance
	 * directly and is not part of the arguments.
	 */
	public static PaySelectOptionFragment newInstance(String productImageUrl,
			CheckOutDTO checkOut, PaymentTempDTO paymentTemp, int pageTheme) {
		PaySelectOptionFragment fragment = new PaySelectOptionFragment();

		Bundle args = new Bundle();
		args.putSerializable("product_image_url", productImageUrl);
		args.putSerializable("check_out", checkOut);
		args.putSerializable("payment_temp", paymentTemp);

		fragment.setArguments(args);
		fragment.setPageTheme(pageTheme);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			this.productImageUrl = getArguments().getString(
					"product_image_url");
			this.checkOut = (CheckOutDTO) getArguments().getSerializable(
					"check_out");
			this.paymentTemp = (PaymentTempDTO) getArguments().getSerializable(
					"payment_temp");
			// Copies the checkout's identity and delivery fields into paymentTemp, so later steps
			// only need paymentTemp. When arguments exist, both objects must be non-null here.
			paymentTemp.setBid(checkOut.getBid());
			paymentTemp.setDealName(checkOut.getDealName());
			paymentTemp.setChannel(checkOut.getChannel());
			paymentTemp.setHowToDelivery(checkOut.getHowToDelivery());
			paymentTemp.setIsHomeDeliveryOrNot(checkOut.isHomeDelivery());
			paymentTemp.setIsShoppingCartOrNot(checkOut.isShoppingCart());
			// Reads the stored ext id from default shared preferences, or an empty string if none
			// is saved.
			String strExtId = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getString("PREFS_EXTID", "");
			paymentTemp.setExtId(strExtId);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pay_select_option_fragment,
				container, false);

		PayNavigationView navigationView = (PayNavigationView) view
				.findViewById(R.id.pay_navigation_view);
		navigationView.setStep(PayActivity.PayStep.SelectOption.getValue());

		calculatedView = (CalculatedView) view
				.findViewById(R.id.pay_calculated_view);
		calculatedView.setProductImage(productImageUrl);
		calculatedView.setCheckOut(checkOut);
		calculatedView.setPaymentTemp(paymentTemp);

		storeView = (StoreView) view.findViewById(R.id.pay_store_view);
		// The store picker is shown and wired only when the checkout has at least one store.
		if (checkOut.getStores() != null && checkOut.getStores().size() > 0) {
			storeView.setVisibility(View.VISIBLE);
			storeView.setCallBack(this);
			storeView.setCheckOut(checkOut);
			storeView.setPaymentTemp(paymentTemp);
		}

		optionView = (OptionView) view.findViewById(R.id.pay_option_view);

		nonOptionView = (NonOptionView) view
				.findViewById(R.id.pay_non_option_view);

		// A group coupon takes the first branch even if options exist. Otherwise a non-empty
		// option list picks the option view, and anything else is treated as a single item.
		if (checkOut.isGroupCoupon()) {
			// 處理 GroupCouponInfo
			GroupCouponInfoDTO groupCouponInfo = checkOut
					.getGroupCouponInfo();
			// In group-coupon mode the quantity is fixed to the coupon's bought quantity, which
			// goes straight to calculatedView.
			paymentTemp.setGroupCouponInfo(groupCouponInfo);

			// 以已購買張數設定數量
			onQuantityChanged(groupCouponInfo.getBoughtQuantity());
		} else if (checkOut.getOptions().size() > 0) {
			// 好康底下需顯示選項

			optionView.setVisibility(View.VISIBLE);
			optionView.setCallBack(this);
			optionView.setCheckOut(checkOut);
			optionView.setPaymentTemp(paymentTemp);
		} else {
			// 好康為單一檔次

			nonOptionView.setVisibility(View.VISIBLE);
			// In single-item mode, a checkout without stores gets a stock limit of 99999 with no
			// limit flag.
			nonOptionView.setCallBack(this);
			nonOptionView.setCheckout(checkOut);
			nonOptionView.setPaymentTemp(paymentTemp);

			// 設定單一檔次的地區庫存限制
			if (checkOut.getStores() != null && checkOut.getStores().size() > 0) {
				// 只有一個地區時直接套用其庫存
				if (checkOut.getStores().size() == 1) {
					// With exactly one store, its storage applies at once. With two or more, no
					// limit is set here and it arrives later through onStoreSelected.
					CheckOutDTO.StoreDTO store = checkOut.getStores().get(0);

					nonOptionView.setStoreLimit(store.getStorage(),
							store.hasLimit());
				}
			} else {
				// 沒有地區資料時給一個很大的值
				nonOptionView.setStoreLimit(99999, false);
			}
		}

		nextButton = (Button) view.findViewById(R.id.pay_next);
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		
		/*google analytics*/
		AnalyticsTracker.sendAppView("商品規格");
		AnalyticsTracker.trackCheckoutStep(TrackingPurchase.CheckoutStep.PRODUCT_SPEC);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Fails on attach so that listener is never a host of the wrong type.
		if (!(activity instanceof PayFragmentListener)) {
			throw new ClassCastException(
					"activity must implements PayFragmentListener");
		}

		this.listener = (PayFragmentListener) activity;
	}

	@Override
	public void onQuantityChanged(int quantity) {
		calculatedView.setQuantity(quantity);
	}

	/**
	 * Only the option view or the non-option view that is visible gets the store's limit. The
	 * option view receives just the storage, not the limit flag.
	 */
	@Override
	public void onStoreSelected(CheckOutDTO.StoreDTO store) {
		// 有選項底下顯示地區庫存
		if (optionView != null && optionView.getVisibility() == View.VISIBLE) {
			optionView.setStoreLimit(store.getStorage());
		}

		// 無選項底下設定地區庫存與是否限量
		if (nonOptionView != null
				&& nonOptionView.getVisibility() == View.VISIBLE) {
			nonOptionView.setStoreLimit(store.getStorage(), store.hasLimit());
		}
	}

	/**
	 * Checks run in order: calculation, store, options, then stock. The first failed check returns
	 * without moving to the next step.
	 */
	private void submit() {
		// 驗證計算結果
		if (!calculatedView.isValid()) {
			return;
		}

		// 取得計算費用後的金額和數量
		double price = calculatedView.getPrice();
		int quantity = calculatedView.getQuantity();
		double shippingFee = calculatedView.getShippingFee();

		// These values are written before the store and option checks, so paymentTemp holds them
		// even when a later check stops the submit.
		paymentTemp.setPrice(price);
		paymentTemp.setBoughtQuantity(quantity);
		paymentTemp.setShippingFee(shippingFee);

		if (storeView != null && storeView.getVisibility() == View.VISIBLE) {
			// 驗證貨運地區有無選取
			if (!storeView.isStoreSelected()) {
				return;
			}

			// 取得選取的地區
			CheckOutDTO.StoreDTO store = storeView.getCurrentStore();
			paymentTemp.setStore(store);
		}

		if (optionView != null && optionView.getVisibility() == View.VISIBLE) {
			// 驗證有無選取所有需選擇的選項
			if (!optionView.isAllOptionsSelected()) {
				return;
			}

			// 取得購物車品項
			List<ShoppingItem> shoppingItems = optionView.getShoppingItems();
			paymentTemp.setShoppingItems(shoppingItems);
		}

		if (nonOptionView != null
				&& nonOptionView.getVisibility() == View.VISIBLE) {
			// 驗證庫存
			if (!nonOptionView.hasStock()) {
				return;
			}
		}

		// Skips navigation when no host listener has been set.
		if (listener != null) {
			listener.goToStep(PayActivity.PayStep.PersonalData, paymentTemp);
		}
	}
}
