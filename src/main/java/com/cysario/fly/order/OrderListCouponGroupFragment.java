/*
 * Lists member orders handed in through the arguments, plays a brief number-flicker on the adapter
 * once the activity is created, and opens order detail on tap. newInstance stores the list under
 * "data" and applies the theme. onCreateView binds the list to an OrderCouponGroupAdapter, or
 * shows an alert when it is null or empty. onActivityCreated posts tickRunnable after 300 ms. Each
 * run picks a random highlight index and reposts itself 30 ms later until the tick count reaches
 * ten, then switches ticking off. onDestroy removes pending posts so the runnable cannot touch the
 * adapter after the fragment is gone.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.order.model.MemberOrderListItemDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderListCouponGroupFragment extends BaseFragment {
    private ListView listView;
    private ArrayList<MemberOrderListItemDTO> orders;
    private OrderCouponGroupAdapter adapter;

    /* 此次跳動的數字 */
    int randomIndex = 0;

    /* 已經跳動的次數 */
    int tickCount = 0;

    /* 處理器 */
    Handler handler = new Handler();

    public static OrderListCouponGroupFragment newInstance(ArrayList<MemberOrderListItemDTO> orders, int theme) {
        OrderListCouponGroupFragment fragment = new OrderListCouponGroupFragment();
        fragment.setPageTheme(theme);
        fragment.getArguments().putSerializable("data", orders);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.order_list_coupongroup_fragment, container, false);

        setRootView(view);
        try {

            listView = (ListView) findView(R.id.lv_gift_certificate_list);

            // Unchecked cast; a missing bundle or wrong value type throws, is logged below, and
            // leaves adapter null.
            orders = (ArrayList<MemberOrderListItemDTO>) getArguments().getSerializable("data");

            if (!StringUtils.isNullOrEmpty(orders)) {

                // 設定 Adapter
                adapter = new OrderCouponGroupAdapter(getActivity());
                adapter.setItems(orders);
                adapter.setItemListener(itemListener);
                listView.setAdapter(adapter);

            } else {
                new AlertDialogBuilder(getActivity()).setMessage(getString(R.string.order_type_no_itme))
                        .setButtons(new String[]{getString(R.string.ok)}).show();
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        try {

            // 開始數字跳動的動畫
            // 延遲 300ms 之後執行 遞迴
            handler.postDelayed(tickRunnable, 300);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

    }

    /**
     * 數字跳動
     */
    final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            try {

                // 計數器+1
                tickCount++;

                // tickCount starts at 0, so runs 1 through 9 each show a frame and the tenth run
                // stops. With the 300 ms start and 30 ms gaps, the tenth run lands about 300 + 9 ×
                // 30 = 570 ms after posting.
                if (tickCount < 10) {

                    // 取得此次跳躍的數字
                    randomIndex = (int) (9 * Math.random()) + 1;

                    // adapter is null when the list was empty or setup failed; ticks still count
                    // down, but nothing is drawn.
                    if (adapter != null) {
                        adapter.setTicking(true);
                        adapter.setHighlightIndex(randomIndex);
                        adapter.notifyDataSetChanged();
                    }

                    // 遞迴
                    if (handler != null) {
                        handler.postDelayed(tickRunnable, 30);
                    }
                } else {

                    // 停止數字跳動
                    if (adapter != null) {
                        adapter.setTicking(false);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Removing tickRunnable stops the self-reposting chain; without it the runnable would keep
        // firing against a destroyed fragment.
        cancelTicker();
    }

    private void cancelTicker()
    {
        try
        {
            if (handler != null)
            {
                handler.removeCallbacks(tickRunnable);
            }
        }
        catch (Exception e)
        {
            ErrorLogger.log(e);
        }
    }

    private OrderCouponGroupAdapter.ItemListener itemListener = new OrderCouponGroupAdapter.ItemListener() {
        @Override
        public void onItemClick(MemberOrderListItemDTO order) {
            try {
                AnalyticsTracker.sendEventNoParams(getActionBarTitle(), "點擊訂單");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            Intent intent = new Intent(getActivity(), OrderContentActivity.class);
            intent.putExtra("orders_guid", order.getOrderGuid());
            // crm_msg is true whenever the order has any customer-service messages, i.e. a nonzero
            // count.
            intent.putExtra("crm_msg", order.getCsMessageCount() != 0);
            startActivity(intent);
        }
    };
}
