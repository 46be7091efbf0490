/*
 * Lets the user pick a branch store from a checkout's store list and reports the choice.
 * setCheckOut or setStores supplies the list: a single store is selected at once with no arrow,
 * while several stores show an arrow and make the whole view open a picker dialog. The chosen
 * store's name goes into a text view, and a watcher added by setCallBack forwards the selection
 * whenever that text changes. setPaymentTemp reads the checkout's stores, so it must come after
 * setCheckOut.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.pay.StoreAdapter;
import com.cysario.fly.pay.StoreSelectListener;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.PaymentTempDTO;
import com.cysario.fly.widget.PopDialog;
import com.teldebex.e7plife.R;

import java.util.List;

/**
 * 分店選擇View
 */
public class StoreView extends RelativeLayout {
    private Context context;
    private TextView nameView;
    private List<CheckOutDTO.StoreDTO> stores;
    /**
     * Null until a store is picked, restored from a saved payment, or set automatically when only
     * one store exists.
     */
    private CheckOutDTO.StoreDTO selectedStore;
    private PopDialog storeDialog;
    private CheckOutDTO checkOut;
    private StoreAdapter storeAdapter = null;

    public StoreView(Context context) {
        super(context);
        initView(context);
    }

    public StoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public StoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;

        RelativeLayout.inflate(context, R.layout.pay_store_view, this);
        nameView = (TextView) findViewById(R.id.txt_pay_store_view_store);
    }

    /**
     * The adapter and dialog are created once and reused; later calls refresh the adapter with the
     * current list and selection before showing.
     */
    private void showStoreDialog() {
        if (storeAdapter == null){
            storeAdapter = new StoreAdapter(context, stores, selectedStore);
        }
        else{
            storeAdapter.setItems(stores);
            storeAdapter.setSelectedStore(selectedStore);
            storeAdapter.notifyDataSetChanged();
        }

        if (storeDialog == null){
            storeDialog = new PopDialog(context);
            storeDialog.setCanceledOnTouchOutside(true);
        }

        storeDialog.setTitleText(context.getString(R.string.storeview_list_title));
        storeDialog.setAdapter(storeAdapter, new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Setting the name fires the store watcher, which is how the listener learns of
                // the pick.
                selectedStore = stores.get(position);
                nameView.setText(selectedStore.getName());
                storeAdapter.setSelectedStore(selectedStore);
                storeDialog.dismiss();
            }

        });

        storeDialog.setCancelButton(context.getString(R.string.button_custom_dialog_cancel), new PopDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick(PopDialog dialog) {
                dialog.dismiss();
            }
        });

        // Showing is skipped if the dialog is already on screen, so repeated clicks do not show it
        // twice.
        if (storeDialog != null && !storeDialog.isShowing()) {
            storeDialog.show();
        }
    }

    public CheckOutDTO.StoreDTO getCurrentStore(){
        return selectedStore;
    }

    /**
     * Returns false and shows an alert asking for a store when none is selected; otherwise it
     * returns true without any UI.
     */
    public boolean checkStoreSelected(){
        boolean result = true;

        if (selectedStore == null){
            result = false;

            AlertDialog.Builder builder=new AlertDialog.Builder(context);//定義AlertDialog
            builder.setMessage("請選擇分店！");
            builder.setPositiveButton("確認", new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dlg, int v){
                    dlg.dismiss();
                }
            });
            builder.show();
        }

        return result;
    }

    public void setCallBack(StoreSelectListener listener){
        // Register this before setCheckOut or setPaymentTemp to be told of a store they select.
        // Those calls set the name, and only watchers already attached see that change.
        nameView.addTextChangedListener(new StoreTextWatcher(listener));
    }

    public void setCheckOut(CheckOutDTO checkOut){
        this.checkOut = checkOut;

        setStores(checkOut.getStores());
    }

    public void setPaymentTemp(PaymentTempDTO temp){
        CheckOutDTO.StoreDTO store = temp.getStore();

        // With no saved store, the dialog opens right away only when there is more than one store;
        // with a single store, the selection made in setStores stays.
        if (store == null){
            if (checkOut.getStores().size() > 1) {
                showStoreDialog();
            }
        }
        else {
            selectedStore = store;
            nameView.setText(selectedStore.getName());
        }
    }

    public void setStores(List<CheckOutDTO.StoreDTO> stores){
        this.stores = stores;

        // A single store needs no choice, so it is selected and the arrow removed. An empty list
        // falls into the branch below and shows the arrow.
        if (stores.size() == 1){
            selectedStore = stores.get(0);
            nameView.setText(selectedStore.getName());
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.indicator_arrow, 0);
            this.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    showStoreDialog();
                }
            });
        }
    }

    private class StoreTextWatcher implements TextWatcher {
        private StoreSelectListener listener;

        public StoreTextWatcher(StoreSelectListener listener) {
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
            // Fires only when a store is selected and a listener exists, so text set before any
            // selection is ignored.
            if (selectedStore != null && listener != null) {
                listener.onStoreSelected(selectedStore);
            }
        }

    }

}
