/*
 * Shows a list of orders handed in through the fragment arguments under "data", and opens the
 * order detail screen when a row is tapped. onCreateView inflates the layout and reads the
 * serialized list. It then either binds the list to an OrderCouponAdapter with the click listener
 * below, or shows a one-button alert when the list is null or empty. Any exception during setup is
 * logged, and the inflated view is still returned. On tap, the listener reads the order back from
 * the adapter by position, sends an analytics event and starts OrderContentActivity with the order
 * guid.
 */
package com.cysario.fly.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.order.model.OrdersListItemDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderListCouponFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_coupon_fragment, container, false);
        setRootView(view);
        try {
            ListView listView = (ListView) findView(R.id.lv_orders_list);
            // The raw cast is unchecked. A missing arguments bundle or a value that is not an
            // ArrayList throws here, and the catch below logs it, leaving an empty list view.
            ArrayList<OrdersListItemDTO> order = (ArrayList) getArguments().getSerializable("data");
            if (!StringUtils.isNullOrEmpty(order)) {
                OrderCouponAdapter adapter = new OrderCouponAdapter(getActivity(), order);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(itemClickListener);
            } else {
                new AlertDialogBuilder(getActivity()).setMessage(getString(R.string.order_type_no_itme))
                        .setButtons(new String[]{getString(R.string.ok)}).show();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return view;

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is fetched from the parent on each click rather than kept in a field, so
            // this works with whatever adapter the list currently holds.
            OrderCouponAdapter adapter = (OrderCouponAdapter) parent.getAdapter();
            OrdersListItemDTO item = adapter.getOrder(position);
            try {
                // An analytics failure is only logged, so navigation below still happens.
                AnalyticsTracker.sendEventNoParams(getActionBarTitle(), "點擊訂單");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // Only a non-null order opens the detail screen; a null lookup result makes the tap do
            // nothing beyond the analytics event.
            if (item != null) {
                Intent intent = new Intent(getActivity(), OrderContentActivity.class);
                intent.putExtra("orders_guid", item.getOrderGuid());
                startActivity(intent);
            }
        }
    };
}
