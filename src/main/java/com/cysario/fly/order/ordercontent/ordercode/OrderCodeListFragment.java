/*
 * Shows the codes of a list of orders as a numbered list. newInstance stores the orders in the
 * arguments bundle under "data". onCreateView reads them back, turns each into a
 * CouponSerialListDTO row and hands the rows to a SerialListAdapter on the list view.
 */
package com.cysario.fly.order.ordercontent.ordercode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CouponSerialListDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderCodeListFragment extends BaseFragment {

    public static OrderCodeListFragment newInstance(ArrayList<OrderDTO> data, int pageTheme) {
        OrderCodeListFragment fragment = new OrderCodeListFragment();
        fragment.setPageTheme(pageTheme);
        Bundle args = fragment.getArguments();
        // The key must match the one onCreateView reads, or the list comes back null.
        args.putSerializable("data", data);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //region onCreateView

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_code_list_fragment, container, false);
        setRootView(v);
        try {
            ListView lvPincodeList = (ListView) findView(R.id.lv_pincode_list);

            //=== convert "orders" => "serials" ========================
            @SuppressWarnings("unchecked")
            ArrayList<OrderDTO> orders = (ArrayList<OrderDTO>) getArguments().getSerializable("data");
            ArrayList<CouponSerialListDTO> serials = new ArrayList<CouponSerialListDTO>();
            // Row numbers start at 1, so the third order (i = 2) gets sort number "3". Its
            // sequence number becomes the serial number and its coupon code the confirmation
            // number.
            for (int i = 0; i < orders.size(); ++i) {
                CouponSerialListDTO item = new CouponSerialListDTO();
                item.setSortNumber(String.valueOf(i + 1));
                item.setCouponSerialNumber(orders.get(i).getSequenceNumber());
                item.setComfrimNumber(orders.get(i).getCouponCode());
                serials.add(item);
            }

            // The adapter is attached only after every row is built, so the list shows all orders
            // at once.
            SerialListAdapter adapter = new SerialListAdapter(getActivity());
            adapter.setItems(serials);
            lvPincodeList.setAdapter(adapter);
        } catch (Exception e) {
            // Any failure, such as a missing "data" entry that leaves orders null, is only logged.
            // The inflated view is still returned, but the list has no adapter.
            ErrorLogger.log(e);
        }
        return v;
    }

    //endregion onCreateView
}
