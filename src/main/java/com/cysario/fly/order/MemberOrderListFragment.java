/*
 * Shows one page of member orders passed in through the fragment arguments, then plays a short
 * counting animation on the coupon amounts once the activity is created. newInstance stores the
 * orders as a serializable list under the "data" key, and onCreateView reads that list back to
 * build a MemberOrderAdapter; an empty list shows a notice dialog instead. A Handler-driven
 * runnable feeds random amounts to the adapter for a few ticks before it restores the real counts,
 * and onDestroyView removes any tick that is still queued. Tapping an order logs an analytics
 * event and opens that order's detail screen.
 */
package com.cysario.fly.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class MemberOrderListFragment extends BaseFragment {
    private ListView listView;
    private MemberOrderAdapter adapter;
    private ArrayList<MemberOrderListItemDTO> orders;

    public static MemberOrderListFragment newInstance(ArrayList<MemberOrderListItemDTO> orders, int pageEnum) {
        MemberOrderListFragment fragment = new MemberOrderListFragment();
        fragment.setPageTheme(pageEnum);
        Bundle args = fragment.getArguments();
        // onCreateView reads the list back from this same key.
        args.putSerializable("data", orders);

        return fragment;
    }

    int randomNumber = 0;
    int tickCount = 0;

    Handler handler = new Handler();
    final Runnable tickRunnable = new Runnable() {
        public void run() {
            try {
                tickCount++;

                // Ticks 1 to 9 each show a new random amount and post the runnable again after 30
                // ms. Tick 10 switches the adapter back to real counts and posts nothing more, so
                // it runs about 270 ms after the first tick. Because tickCount only ever grows,
                // any later post goes straight to the final branch.
                if(tickCount < 10) {
                    // Math.random() * 9 lies in [0, 9), so the cast gives 0 to 8 and the result is
                    // 1 to 9.
                    randomNumber = (int) (Math.random() * 9) + 1;
                    // The adapter stays null when the order list was empty; in that case ticks
                    // only count and change nothing on screen.
                    if (adapter != null) {
                        adapter.setAnimating(true);
                        adapter.setRandomAmount(randomNumber);
                        adapter.notifyDataSetChanged();
                    }

                    if (handler != null) {
                        handler.postDelayed(tickRunnable, 30);
                    }
                }else{
                    if (adapter != null) {
                        adapter.setAnimating(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            }catch (Exception ex){
                LogUtils.logException(ex);
            }
        }
    };

    private void stopTicking() {
        try {
            if (handler != null) {
                // Drops any queued tick so the runnable no longer touches the adapter after the
                // view is gone.
                handler.removeCallbacks(tickRunnable);
            }
        }catch(Exception ex){
            LogUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_list_coupongroup_fragment, container, false);
        setRootView(rootView);
        try {
            this.listView = (ListView) findCachedView(R.id.lv_gift_certificate_list);
            this.orders = (ArrayList<MemberOrderListItemDTO>) getArguments().getSerializable("data");
            if (!FlyTextUtils.isListEmpty(this.orders)) {
                this.adapter = new MemberOrderAdapter(this.getActivity());
                this.adapter.setOrders(orders);
                adapter.setListener(adapterListener);
                this.listView.setAdapter(adapter);

            } else {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(this.getActivity());
                alertDialogHelper.setMessage(getString(R.string.order_type_no_itme));
                alertDialogHelper.setCancelButton(getString(R.string.ok));
                alertDialogHelper.show();
            }
        }catch(Exception ex){
            LogUtils.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        stopTicking();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            handler.postDelayed(tickRunnable, 300);
        }catch(Exception ex){
            LogUtils.logException(ex);
        }
    }

    private MemberOrderAdapter.ItemClickListener adapterListener = new MemberOrderAdapter.ItemClickListener() {
        @Override
        public void onItemClick(MemberOrderListItemDTO orderItemDTO) {
            try {
                // The analytics call is guarded on its own, so a tracking failure still lets the
                // detail screen open.
                AnalyticsTracker.sendEventNoParams(getActionBarTitle(), "點擊訂單");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            Intent intent = new Intent(getActivity(), OrderContentActivity.class);
            intent.putExtra("orders_guid", orderItemDTO.getOrderGuid());
            // crm_msg is true for any nonzero customer-service message count.
            intent.putExtra("crm_msg", orderItemDTO.getCsMessageCount() != 0);
            startActivity(intent);
        }
    };
}
