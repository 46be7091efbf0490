/*
 * Lets the buyer pick a quantity for a deal that has no options. The quantity is shown in one text
 * view and changed by minus and plus buttons or by a number list in a pop-up dialog. It starts at
 * 1 and is bounded by a per-person cap read from the checkout data and, for a restricted store, by
 * a store limit. setCheckout must run before plus, the dialog or checkQuantity, because they read
 * the checkout. The buttons only toast until setStoreLimit has been called. Every change of the
 * shown number is parsed and passed to the listener given to setCallBack.
 */
package com.cysario.fly.pay.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.pay.StoreSelectListener;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.widget.NumberListAdapter;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

public class NonOptionView extends RelativeLayout {

	private Context context;

	private PopDialog optionDialog;
	private TextView productNameView;
	private TextView quantityView;
	private ImageView plusButton;
	private ImageView minusButton;
	private NumberListAdapter quantityAdapter;

	private CheckOutDTO checkOut;
	/**
	 * False until setStoreLimit runs; while false, both buttons only show a toast and leave the
	 * quantity as it is.
	 */
	private boolean storeLimitSet;
	private boolean storeRestricted;
	/**
	 * Store stock limit. Plus and checkQuantity use it only when storeRestricted is true, but the
	 * dialog caps its list at it in every case. The default of 99999 leaves the per-person cap as
	 * the effective bound.
	 */
	private int limit = 99999;
	/**
	 * Every change is mirrored into quantityView, and that text change is what reaches the
	 * QuantityTextWatcher.
	 */
	private int quantity = 1;


	/**
	 * Last toast shown, kept so showToast can cancel it before the next one appears.
	 */
	private Toast toast;

	private int getLimit() {
		return limit;
	}

	/**
	 * Group-coupon deals take their cap from the group coupon info, and other deals from the
	 * checkout. If reading the group info throws, the exception is logged and the cap stays at 1.
	 */
	private int getLimitPerPerson() {

		int result = 1;

		if (checkOut.isGroupCoupon()) {
			try {
				result = checkOut.getGroupCouponInfo().getMaxQuantity();
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		} else {
			result = checkOut.getLimitPerPerson();
		}

		return result;
	}

	public NonOptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public NonOptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public NonOptionView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {

		this.context = context;
		inflate(context, R.layout.pay_non_option_view, this);

		productNameView = (TextView) findViewById(R.id.txt_pay_non_option_view_product_name);
		quantityView = (TextView) findViewById(R.id.pay_non_option_view_quantity);
		// Tapping the number opens the list dialog rather than editing text.
		quantityView.setOnClickListener(new ShowDialogClickListener());

		minusButton = (ImageView) findViewById(R.id.img_pay_quantity_minus);
		minusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isStoreLimitSet()) {
					showToast("請選擇分店");
					return;
				}

				// Minus stops at 1, so the buttons never take the quantity below 1.
				if (quantity > 1) {
					--quantity;
					quantityView.setText(String.valueOf(quantity));
				}
			}
		});

		plusButton = (ImageView) findViewById(R.id.img_pay_quantity_plus);
		plusButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!isStoreLimitSet()) {
					showToast("請選擇分店");
					return;
				}

				// The per-person cap is tested before the store limit. For example, with a cap of
				// 5 and a restricted store limit of 3, plus from 3 passes the first test (3 < 5)
				// and shows the low-stock toast at the second.
				if (quantity >= getLimitPerPerson()) {
					showToast("最多購買數量為" + getLimitPerPerson());
					return;
				}

				if (isStoreRestricted() && quantity >= getLimit()) {
					showToast("商品數不足");
					return;
				}

				++quantity;
				quantityView.setText(String.valueOf(quantity));
			}
		});
	}

	private boolean isStoreLimitSet() {
		return storeLimitSet;
	}

	private void showQuantityDialog() {
		optionDialog = new PopDialog(context);
		optionDialog.setCanceledOnTouchOutside(true);
		optionDialog.setTitleText("數量");

		// The list size is the smaller of the two caps even for an unrestricted store; a cap of 10
		// with the default limit gives 10.
		int limit = getLimitPerPerson();
		limit = Math.min(limit, getLimit());

		// The adapter is built once and reused; later openings only reset its item count and
		// selection and refresh it.
		if (quantityAdapter == null) {
			quantityAdapter = new NumberListAdapter(context, limit, quantity, false);
		} else {
			quantityAdapter.setItems(limit);
			quantityAdapter.setSelectedPosition(quantity);
			quantityAdapter.notifyDataSetChanged();
		}

		optionDialog.setAdapter(quantityAdapter, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				NumberListAdapter quantityAdapter = (NumberListAdapter) adapter.getAdapter();
				// A pick replaces the quantity outright and updates the text, which notifies any
				// attached watcher.
				quantity = quantityAdapter.getItem(position);
				quantityView.setText(String.valueOf(quantity));
				optionDialog.dismiss();
			}
		});

		if (optionDialog != null && !optionDialog.isShowing()) {
			optionDialog.show();
		}
	}

	private void showToast(String msg) {
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * Shows an alert and returns false when the quantity is 0 or less, above the per-person cap,
	 * or above the store limit of a restricted store. When both caps are exceeded, the store-limit
	 * message wins. For example, quantity 4, cap 5 and restricted limit 3 gives the store message
	 * with 3.
	 */
	public boolean checkQuantity() {

		boolean isValid = true;

		if (quantity > 0) {

			if (isStoreRestricted() && quantity > getLimit()) {
				isValid = false;
			}

			if (quantity > getLimitPerPerson() || !isValid) {
				String msg;
				if (isStoreRestricted() && quantity > getLimit()) {
					msg = "分店最多購買數量為" + getLimit();
				} else {
					msg = "最多購買數量為" + getLimitPerPerson();
				}

				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle("錯誤");
				ad.setMessage(msg);
				ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});

				ad.show();
				return false;
			} else {
				return true;
			}
		} else {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setMessage("請至少要選擇一件商品哦！");
			ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			});

			ad.show();

			return false;
		}
	}

	public boolean isStoreRestricted() {
		return storeRestricted;
	}

	/**
	 * Each call adds another watcher, and earlier ones keep receiving updates.
	 */
	public void setCallBack(StoreSelectListener resultCallBack) {
		quantityView.addTextChangedListener(new QuantityTextWatcher(resultCallBack));
	}

	public void setCheckout(CheckOutDTO checkOut) {

		this.checkOut = checkOut;
		productNameView.setText(checkOut.getDealName());
		// Writing the current quantity also notifies any watcher that is already attached.
		quantityView.setText(String.valueOf(quantity));
	}

	public void setPaymentTemp(PaymentTempDTO paymentTemp) {
		int tempQuantity = paymentTemp.getResultQuantity();
		// A saved quantity of 0 or less keeps the current one; a positive one is taken as is, and
		// checkQuantity compares it with the caps later.
		if (tempQuantity > 0) {
			quantity = tempQuantity;
			quantityView.setText(String.valueOf(tempQuantity));
		}
	}

	/**
	 * Marks the store as chosen, which unlocks the buttons. The restricted flag decides whether
	 * plus and checkQuantity enforce limit.
	 */
	public void setStoreLimit(int limit, boolean restricted) {
		storeLimitSet = true;
		this.limit = limit;
		this.storeRestricted = restricted;
	}

	private class ShowDialogClickListener implements android.view.View.OnClickListener {

		@Override
		public void onClick(View v) {
			showQuantityDialog();
		}
	}

	/**
	 * Forwards each new text to the listener as an int; text that fails to parse is logged and not
	 * forwarded.
	 */
	private class QuantityTextWatcher implements TextWatcher {

		private StoreSelectListener quantityListener;

		public QuantityTextWatcher(StoreSelectListener quantityListener) {
			this.quantityListener = quantityListener;
		}
		@Override
		public void afterTextChanged(Editable source) {
			try {
			quantityListener.onPaymentTypeSelected(Integer.parseInt(source.toString()));
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	};
}
