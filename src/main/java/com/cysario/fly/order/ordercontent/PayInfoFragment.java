/*
 * Shows an order's payment breakdown, one row per payment entry, followed by the order total.
 * newInstance stores the entries under "data" and the total under "total" in the arguments.
 * onCreateView builds the rows into ll_pay and fills in the total, and onActivityCreated reports a
 * screen view to analytics.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.PayInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class PayInfoFragment extends BaseFragment {
    public static PayInfoFragment newInstance(ArrayList<PayInfoDTO> payInfos, int total, int pageTheme) {
        PayInfoFragment content = new PayInfoFragment();
        content.setPageTheme(pageTheme);
        Bundle data = content.getArguments();
        data.putSerializable("data", payInfos);
        data.putInt("total", total);
        return content;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_content_pay_fragment, container, false);
		setRootView(root);

        try {
            // There is no null check, so a missing list throws in the loop below; the catch logs
            // it, leaving no rows and the total unset.
            ArrayList<PayInfoDTO> payInfos = (ArrayList<PayInfoDTO>) getArguments().getSerializable("data");
            LinearLayout llPay = root.findViewById(R.id.ll_pay);
            for (PayInfoDTO info : payInfos) {
                View itemLayout = inflater.inflate(R.layout.order_content_pay_item, container, false);
                TextView tvName = itemLayout.findViewById(R.id.tvName);
                TextView tvAmount = itemLayout.findViewById(R.id.tvAmount);
                // There are three kinds of row. For example, payType "Card" with groupName "Card"
                // is a group heading with a blank amount; payType "Visa" with groupName "Card" is
                // an indented member row with its amount; payType "Cash" with an empty groupName
                // is a plain row with its amount.
                if (info.getPayType().equals(info.getGroupName())) {
                    tvName.setText(info.getPayType());
                    tvAmount.setText("");
                } else {
                    if (!info.getGroupName().isEmpty()) {
                        tvName.setText(info.getPayType());
                        tvAmount.setText(getString(R.string.order_money_format, info.getPayAmount()));
                        // setPadding takes raw pixels, so this 88 left, 32 top and 16 right indent
                        // is not scaled by screen density.
                        tvName.setPadding(88, 32, 16, 0);
                    } else {
                        tvName.setText(info.getPayType());
                        tvAmount.setText(getString(R.string.order_money_format, info.getPayAmount()));
                    }
                }
                llPay.addView(itemLayout);
            }

            TextView txtTotalAmount = (TextView) findCachedView(R.id.txt_item_pay_total);
            // Falls back to 0 when the argument is missing.
            int total = getArguments().getInt("total", 0);
            txtTotalAmount.setText(getString(R.string.order_money_format, total));

        } catch (Exception ex) {
            // Any failure stops the remaining rows and the total, but the root is still returned.
            LogUtils.logException(ex);
        }

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
