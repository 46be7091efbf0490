/*
 * Builds a list of shopping items for a deal that has options. The add button opens a dialog that
 * steps through each option level, and the last level yields an item with quantity 1. The inner
 * manager merges that item by id into its list, keeps a running total and rebuilds the row views
 * after each add or remove. Each row view is given the manager and the quantity listener.
 * setCheckOut must come before the dialog and checkQuantity, since the options and the per-person
 * cap come from the checkout. checkQuantity compares the total with that cap.
 */
package com.cysario.fly.pay.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.pay.StoreSelectListener;
import com.cysario.fly.pay.CheckOutOptionAdapter;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.pay.model.ShoppingItem;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class OptionView extends RelativeLayout {

	private Context context;
	private TextView addButton;
	private PopDialog optionDialog;
	/**
	 * Owns the chosen items and their total; it is created in init, so it exists before any setter
	 * runs.
	 */
	private ShoppingItemManager itemManager;

	private CheckOutDTO checkOut;
	private StoreSelectListener quantityListener;
	private LinearLayout itemsLayout;
	/**
	 * Store limit read by the manager's clampToLimit; Integer.MAX_VALUE means there is no store
	 * cap until setStoreLimit runs.
	 */
	private int limit = Integer.MAX_VALUE;

	public OptionView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public OptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OptionView(Context context) {
		super(context);
		init(context);
	}

	private void addItem(ShoppingItem item) {
		itemManager.addItem(item);
	}

	/**
	 * Each row gets the listener that is current when the row is created, so a later setCallBack
	 * reaches only rows built after it.
	 */
	private View createItemView(ShoppingItem item) {

		ShoppingItemView itemView = new ShoppingItemView(context);
		itemView.setQuantityChangedListener(quantityListener);
		itemView.setShoppingItemAndManager(item, itemManager);

		return itemView;
	}

	private void init(Context context) {

		this.context = context;
		itemManager = new ShoppingItemManager();
		inflate(context, R.layout.pay_option_view, this);
		addButton = (TextView)findViewById(R.id.btn_pay_add_option);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showOptionDialog();
			}
		});

		itemsLayout = (LinearLayout) findViewById(R.id.llv_pay_option_items);
	}

	/**
	 * Rebuilds every row from scratch; the manager calls this after each add and remove.
	 */
	private void refreshItems() {

		itemsLayout.removeAllViews();
		for (ShoppingItem item : itemManager.getItems()) {
			itemsLayout.addView(createItemView(item));
		}
	}

	/**
	 * The cap counts units, not pairs: for example, 3 per person with 2 per pair gives 6.
	 */
	public int getLimitPerPerson() {
		return checkOut.getLimitPerPerson() * checkOut.getCountPerPair();
	}

	public List<ShoppingItem> getShoppingItems() {
		return itemManager.getItems();
	}

	/**
	 * Returns true only when the total is above 0 and not above the per-person cap; otherwise it
	 * shows an alert and returns false.
	 */
	public boolean checkQuantity() {

		boolean isValid = false;

		if (itemManager.getTotalQuantity() > 0) {

			if (itemManager.getTotalQuantity() > OptionView.this.getLimitPerPerson()) {
				AlertDialog.Builder ad = new AlertDialog.Builder(context);
				ad.setTitle("錯誤");
				ad.setMessage("最多購買數量為" + OptionView.this.getLimitPerPerson());
				ad.setPositiveButton("確認", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				});
				ad.show();

				isValid = false;
			} else {
				isValid = true;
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

			isValid = false;
		}

		return isValid;
	}

	/**
	 * Each call builds a new dialog, adapter and click listener, so no half-built item carries
	 * over from an earlier opening.
	 */
	public void showOptionDialog() {

		optionDialog = new PopDialog(context);
		optionDialog.setCanceledOnTouchOutside(true);
		CheckOutOptionAdapter optionAdapter = new CheckOutOptionAdapter(context, checkOut.getOptions());
		optionDialog.setTitleText(optionAdapter.getTitle());
		optionDialog.setAdapter(optionAdapter, new OptionItemClickListener());
		optionDialog.setCancelButton(context.getString(R.string.cancel), new PopDialog.OnButtonClickListener() {
			@Override
			public void onButtonClick(PopDialog dialog) {
				dialog.dismiss();
			}
		});

		if (optionDialog != null && !optionDialog.isShowing()) {
			optionDialog.show();
		}
	}

	public void setCallBack(StoreSelectListener resultCallBack) {
		this.quantityListener = resultCallBack;
	}

	/**
	 * Also hands the per-person cap to the manager.
	 */
	public void setCheckOut(CheckOutDTO checkOut) {
		this.checkOut = checkOut;
		itemManager.setLimit(getLimitPerPerson());
	}

	/**
	 * With no saved items the option dialog opens at once; otherwise each saved item goes through
	 * the manager, so items with the same id merge.
	 */
	public void setPaymentTemp(PaymentTempDTO paymentTemp) {

		List<ShoppingItem> tempItems = paymentTemp.getShoppingItems();

		if (tempItems == null || tempItems.size() == 0) {
			showOptionDialog();
		} else {
			for (ShoppingItem item : tempItems) {
				addItem(item);
			}
		}
	}

	public void setStoreLimit(int limit) {
		this.limit = limit;
	}

	// Walks through the option levels one by one; the last level completes the item.
	private class OptionItemClickListener implements android.widget.AdapterView.OnItemClickListener {

		/**
		 * Item under construction; a new one is started when the first level, selected index 0, is
		 * picked, and it is carried through the later levels.
		 */
		private ShoppingItem selectedItem = null;

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			CheckOutOptionAdapter optionAdapter = (CheckOutOptionAdapter) adapter.getAdapter();
			int count = optionAdapter.getSelectedIndex();
			List<CheckOutDTO.OptionDTO> options = OptionView.this.checkOut.getOptions();

			// For two option levels, the pick at index 0 starts a new item and advances to the
			// next level. The pick at index 1, which equals size minus 1, completes the item with
			// quantity 1.
			if (count == 0) {
				this.selectedItem = new ShoppingItem();
			}

			CheckOutDTO.OptionItemDTO selectedOptionItem = optionAdapter.getItem(position);
			this.selectedItem.addOptionItem(selectedOptionItem);

			if (count < options.size() - 1) {
				optionAdapter.nextOption();
				optionDialog.setTitleText(optionAdapter.getTitle());
			} else {
				selectedItem.addQuantity(1);
				OptionView.this.addItem(selectedItem);
				optionDialog.dismiss();
			}
		}
	}

	public class ShoppingItemManager {

		private List<ShoppingItem> items = new ArrayList<ShoppingItem>();
		private int totalQuantity;
		private int limit;

		/**
		 * An item with the same id as a stored one is merged: the stored item gains the incoming
		 * quantity and the new object is dropped. Either way the total grows by the incoming
		 * quantity and the rows are rebuilt. For example, adding A with 2 when A already holds 1
		 * leaves one A with 3.
		 */
		public void addItem(ShoppingItem item) {

			boolean itemExists = false;

			for (ShoppingItem storedItem : items) {

				if (storedItem.getId().equals(item.getId())) {
					itemExists = true;
					storedItem.addQuantity(item.getQuantity());
				}
			}

			if (!itemExists) {
				items.add(item);
			}

			totalQuantity += item.getQuantity();
			refreshItems();
		}

		/**
		 * Caps a quantity at the view's store limit, not at this manager's own limit field.
		 */
		public int clampToLimit(int quantity) {
			return Math.min(quantity, OptionView.this.limit);
		}

		public int getLimit() {
			return limit;
		}

		public List<ShoppingItem> getItems() {
			return items;
		}

		public int getTotalQuantity() {
			return totalQuantity;
		}

		/**
		 * Drops the first stored item with a matching id and subtracts the passed item's quantity
		 * from the total. It then reports the new total to the quantity listener, which must
		 * already be set, and rebuilds the rows.
		 */
		public void removeItem(ShoppingItem item) {
			for (ShoppingItem storedItem : items) {

				if (storedItem.getId().equals(item.getId())) {
					items.remove(storedItem);
					break;
				}
			}

			totalQuantity -= item.getQuantity();
			quantityListener.onPaymentTypeSelected(totalQuantity);
			refreshItems();
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		/**
		 * Replaces the running total with the sum of the stored item quantities.
		 */
		public void recalculateTotal() {
			totalQuantity = 0;
			for (ShoppingItem item : items) {
				totalQuantity += item.getQuantity();
			}
		}
	}
}
