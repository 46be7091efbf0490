/*
 * Displays one shopping-cart line: its option names, its quantity, minus, plus and delete
 * controls, and a dialog for picking the quantity from a list. setShoppingItemAndManager must run
 * before any control is used, because every listener reaches the shared manager for limits, totals
 * and removal. Each path that changes the quantity writes the new value into the quantity text
 * view. A watcher on that view then has the manager recalculate and reports the total quantity to
 * the listener.
 */
package com.cysario.fly.pay.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.pay.StoreSelectListener;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.ShoppingItem;
import com.cysario.fly.widget.NumberListAdapter;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.List;

public class ShoppingItemView extends RelativeLayout {
    private TextView nameView;
    private TextView quantityView;
    private ImageView minusButton;
    private ImageView plusButton;
    private ImageView deleteButton;

    private PopDialog quantityDialog;
    private NumberListAdapter quantityAdapter;

    /**
     * Set by setShoppingItemAndManager; supplies the purchase cap, the per-item clamp, item
     * removal and total recalculation.
     */
    private OptionView.ShoppingItemManager manager;

    private Context context;

    public ShoppingItemView(Context context) {
        super(context);
        initView(context);
    }

    public ShoppingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShoppingItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        RelativeLayout.inflate(context, R.layout.pay_option_view_shopping_item, this);

        nameView = (TextView) findViewById(R.id.txt_pay_shopping_item_name);
        quantityView = (TextView) findViewById(R.id.txt_pay_option_view_quantity);
        minusButton = (ImageView) findViewById(R.id.img_pay_quantity_minus);
        plusButton = (ImageView) findViewById(R.id.img_pay_quantity_plus);
        deleteButton = (ImageView) findViewById(R.id.img_delete_shopping_item);
    }

    /**
     * A fresh dialog is built on each call, but the adapter is reused, with its item count and
     * selection refreshed to the current limit and quantity.
     */
    private void showQuantityDialog(final ShoppingItem shopping) {
        quantityDialog = new PopDialog(this.context);
        quantityDialog.setCanceledOnTouchOutside(true);
        quantityDialog.setTitleText("數量");

        // The current quantity is read back from the text view, which every quantity change keeps
        // in step with the item.
        int qty = Integer.parseInt(this.quantityView.getText().toString());
        int limit = manager.clampToLimit(shopping.getLimit());

        // The list's upper bound is the smaller of the item's clamped limit and the manager's cap;
        // for example, a clamped limit of 8 and a cap of 5 give 5.
        limit = Math.min(limit, manager.getLimit());
        if (quantityAdapter == null) {
            quantityAdapter = new NumberListAdapter(context, limit, qty, false);
        } else {
            quantityAdapter.setItems(limit);
            quantityAdapter.setSelectedPosition(qty);
            quantityAdapter.notifyDataSetChanged();
        }

        quantityDialog.setAdapter(quantityAdapter, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NumberListAdapter adapter = (NumberListAdapter) parent.getAdapter();
                int number = adapter.getItem(position);
                // The picked number is written to the item and then echoed to the text view, which
                // triggers the quantity watcher.
                shopping.setQuantity(number);

                quantityView.setText(String.valueOf(shopping.getQuantity()));
                quantityDialog.dismiss();
            }
        });

        if (quantityDialog != null && !quantityDialog.isShowing()) {
            quantityDialog.show();
        }
    }

    /**
     * Each call adds another watcher, so calling it twice reports every change twice.
     */
    public void setQuantityChangedListener(StoreSelectListener listener) {
        quantityView.addTextChangedListener(new QuantityTextWatcher(listener));
    }

    public void setShoppingItemAndManager(ShoppingItem shoppingItem, OptionView.ShoppingItemManager manager) {
        this.manager = manager;

        List<CheckOutDTO.OptionItemDTO> optionItems = shoppingItem.getOptionItems();
        String shoppingName = "";

        //組合選項名稱
        for (int i = 0; i < optionItems.size(); i++) {
            CheckOutDTO.OptionItemDTO option = optionItems.get(i);
            if (i == optionItems.size() - 1) {
                shoppingName += option.getName();
                break;
            }

            shoppingName += option.getName() + "\n";
        }
        nameView.setText(shoppingName);
        quantityView.setText(String.valueOf(shoppingItem.getQuantity()));

        // Each control gets its own listener bound to this item, replacing any listener set by an
        // earlier call.
        quantityView.setOnClickListener(new QuantityClickListener(shoppingItem));
        minusButton.setOnClickListener(new MinusClickListener(shoppingItem, quantityView));
        plusButton.setOnClickListener(new PlusClickListener(shoppingItem, quantityView));
        deleteButton.setOnClickListener(new DeleteClickListener(shoppingItem));
    }

    //---數量 dialog---
    private class QuantityClickListener implements View.OnClickListener {
        private ShoppingItem shopping;

        public QuantityClickListener(ShoppingItem shopping) {
            this.shopping = shopping;
        }

        @Override
        public void onClick(View view) {
            showQuantityDialog(shopping);
        }
    }

    public class MinusClickListener implements View.OnClickListener {
        private ShoppingItem shopping;
        private TextView quantityView;

        public MinusClickListener(ShoppingItem shopping, TextView quantityView) {
            this.shopping = shopping;
            this.quantityView = quantityView;
        }

        @Override
        public void onClick(View view) {
            // This button never takes the quantity below 1; at 1 the press does nothing.
            if (shopping.getQuantity() > 1) {
                shopping.addQuantity(-1);
                quantityView.setText(String.valueOf(shopping.getQuantity()));
            }
        }
    }

    public class PlusClickListener implements View.OnClickListener {
        private ShoppingItem shopping;
        private TextView quantityView;

        public PlusClickListener(ShoppingItem shopping, TextView quantityView) {
            this.shopping = shopping;
            this.quantityView = quantityView;
        }

        @Override
        public void onClick(View v) {
            // The overall cap is checked before the item's own clamped limit. With a cap of 5 and
            // a quantity of 5, the cap message shows even if the item's limit would allow more.
            if (shopping.getQuantity() >= manager.getLimit()) {
                FlyApp.showToast("最多購買數量為" + manager.getLimit());
                return;
            }

            if (shopping.getQuantity() >= manager.clampToLimit(shopping.getLimit())) {
                FlyApp.showToast("商品數不足");
                return;
            }

            shopping.addQuantity(1);
            quantityView.setText(String.valueOf(shopping.getQuantity()));
        }
    }

    public class DeleteClickListener implements View.OnClickListener {
        private ShoppingItem shopping;

        public DeleteClickListener(ShoppingItem shopping) {
            this.shopping = shopping;
        }

        @Override
        public void onClick(View v) {
            // Removal is left to the manager; this view does not change its own display here.
            manager.removeItem(shopping);
        }
    }

    public class QuantityTextWatcher implements TextWatcher {
        private StoreSelectListener listener;

        public QuantityTextWatcher(StoreSelectListener listener) {
            this.listener = listener;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs after every text change of the quantity view. That includes the initial setText
            // in setShoppingItemAndManager if the watcher is already attached.
            manager.recalculateTotal();
            listener.onPaymentTypeSelected(manager.getTotalQuantity());
        }
    }
}
