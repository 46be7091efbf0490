/*
 * A title-less dialog that lists shipping history steps: the constructor inflates a layout holding
 * a vertical RecyclerView bound to one ShipHistoryAdapter, and setHistoryList hands the rows to
 * that adapter.
 */
package com.cysario.fly.order.ordercontent.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.cysario.fly.order.model.OrderShipHistoryDTO;
import com.teldebex.e7plife.binding.DialogShipHistoryBaseBinding;

import java.util.List;

/**
 * The delivery history of one shipment (GetWmsDeliveryHistory), one row a step; tapping outside
 * closes it.
 */
public class OrderShipHistoryDialog extends Dialog {

    private final ShipHistoryAdapter adapter = new ShipHistoryAdapter();

    public OrderShipHistoryDialog(Context context) {
        super(context);
        // requestWindowFeature must run before setContentView, or the window refuses the feature
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DialogShipHistoryBaseBinding binding = DialogShipHistoryBaseBinding.inflate(LayoutInflater.from(context), null, false);
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        binding.recyclerView.setAdapter(adapter);
        setContentView(binding.getRoot());
        setCanceledOnTouchOutside(true);
    }

    public void setHistoryList(List<OrderShipHistoryDTO> histories) {
        // Replaces the rows through the shared adapter; the dialog keeps no list of its own.
        adapter.setShipHistories(histories);
    }
}
