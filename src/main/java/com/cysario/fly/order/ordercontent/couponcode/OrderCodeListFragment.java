/*
 * Lists coupon codes in a numbered ListView. The factories store the orders, and optionally a row
 * limit, in the arguments. onCreateView copies each order's sequence number and coupon code into a
 * CouponSerialListDTO and hands the resulting list to a CouponSerialAdapter. Without a limit,
 * every order gets a row.
 */
package com.cysario.fly.order.ordercontent.couponcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CouponSerialListDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderCodeListFragment extends BaseFragment {
    public static OrderCodeListFragment newInstance(ArrayList<OrderDTO> orders, int pageTheme) {
        OrderCodeListFragment orderCodeListFragment = new OrderCodeListFragment();
        orderCodeListFragment.setPageTheme(pageTheme);
        orderCodeListFragment.getArguments().putSerializable("data", orders);
        return orderCodeListFragment;
    }

    /**
     * Limits the number of rows to max; passing -1 has the same effect as no limit, because
     * onCreateView treats -1 as absent.
     */
    public static OrderCodeListFragment newInstanceWithMax(ArrayList<OrderDTO> orders, int max, int pageTheme) {
        OrderCodeListFragment orderCodeListFragment = new OrderCodeListFragment();
        orderCodeListFragment.setPageTheme(pageTheme);
        orderCodeListFragment.getArguments().putSerializable("data", orders);
        orderCodeListFragment.getArguments().putInt("max", max);
        return orderCodeListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View rootView = layoutInflater.inflate(R.layout.order_code_list_fragment, viewGroup, false);
        setRootView(rootView);
        try {
            int size;
            ListView listView = (ListView) findCachedView(R.id.lv_pincode_list);
            ArrayList orders = (ArrayList) getArguments().getSerializable("data");
            // -1 marks a missing max. Any other value is used directly as the row count, so rows 0
            // to max-1 are read from orders.
            int max = getArguments().getInt("max", -1);
            ArrayList<CouponSerialListDTO> serials = new ArrayList<>();
            if (max == -1) {
                size = orders.size();
            } else {
                size = max;
            }
            for (int i = 0; i < size; i++) {
                CouponSerialListDTO couponSerialListDTO = new CouponSerialListDTO();
                // One-based, but the adapter numbers rows from its own position, not from this
                // field.
                couponSerialListDTO.setSortNumber(String.valueOf(i + 1));
                couponSerialListDTO.setCouponSerialNumber(((OrderDTO) orders.get(i)).getSequenceNumber());
                couponSerialListDTO.setComfrimNumber(((OrderDTO) orders.get(i)).getCouponCode());
                serials.add(couponSerialListDTO);
            }
            // Built on each view creation; an exception above is logged and leaves the list
            // without an adapter.
            CouponSerialAdapter couponSerialAdapter = new CouponSerialAdapter(getContext());
            couponSerialAdapter.setSerials(serials);
            listView.setAdapter(couponSerialAdapter);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return rootView;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // The screen view is named by the action bar title that the base fragment provides.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
