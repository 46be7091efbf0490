/*
 * Shows an order's payment breakdown followed by the order total. The factory stores the payment
 * list under "data" and the total under "total". onCreateView inflates one row per payment entry
 * in list order, choosing among group header, indented sub-item and plain line, and then fills the
 * total text. The analytics page view is sent in onCreate, and its failures are only logged.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.model.PayInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderPaymentFragment extends BaseFragment
{
    public static OrderPaymentFragment newInstance(ArrayList<PayInfoDTO> payInfoDTOList, int total, int theme)
    {
        OrderPaymentFragment gc = new OrderPaymentFragment();
        gc.setPageTheme(theme);
        gc.getArguments().putSerializable("data", payInfoDTOList);
        gc.getArguments().putInt("total", total);
        return gc;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // call tracker
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.order_content_pay_fragment, container, false);
        setRootView(view);

        try
        {

            // If "data" is missing, the loop below throws, the outer catch logs the error, and the
            // total line is never filled.
            ArrayList<PayInfoDTO> payInfoDTOList = (ArrayList<PayInfoDTO> )getArguments().getSerializable("data");
            LinearLayout llPay = (LinearLayout) view.findViewById(R.id.ll_pay);

            for (PayInfoDTO payInfo: payInfoDTOList){
                // Each row is inflated against the fragment's container without being attached and
                // is then added to llPay by hand, so rows appear in list order.
                View payInfoView = inflater.inflate(R.layout.order_content_pay_item, container, false);
                TextView tvName = (TextView) payInfoView.findViewById(R.id.tvName);
                TextView tvAmount = (TextView) payInfoView.findViewById(R.id.tvAmount);

                // For example, with payType "A" and groupName "A" the row is a group header with a
                // blank amount. With groupName "A" and payType "B" it is an indented sub-item with
                // its amount, and an empty groupName gives a plain row with its amount. A null
                // groupName throws in the second test.
                if(payInfo.getPayType().equals(payInfo.getGroupName())){
                    tvName.setText(payInfo.getPayType());
                    tvAmount.setText("");
                    llPay.addView(payInfoView);
                }else if (!payInfo.getGroupName().isEmpty())
                {
                    tvName.setText(payInfo.getPayType());
                    tvAmount.setText(getString(R.string.order_money_format, Integer.valueOf(payInfo.getPayAmount())));
                    // The indent values are raw pixels, not dp, so the visible indent varies with
                    // screen density.
                    tvName.setPadding(88, 32, 16, 0);
                    llPay.addView(payInfoView);
                }else
                {
                    tvName.setText(payInfo.getPayType());
                    tvAmount.setText(getString(R.string.order_money_format, Integer.valueOf(payInfo.getPayAmount())));
                    llPay.addView(payInfoView);
                }
            }

            TextView txtItemPayTotal = (TextView)findView(R.id.txt_item_pay_total);

            // 加入訂單總金額
            txtItemPayTotal.setText(getString(R.string.order_money_format, Integer.valueOf(getArguments().getInt("total", 0))));


        } catch (Exception e)
        {
            ErrorLogger.logException(e);
        }



        return view;
    }
}
