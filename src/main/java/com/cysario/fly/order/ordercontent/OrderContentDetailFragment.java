/*
 * Shows a summary of an order's items in a fragment. The values are packed into the arguments
 * bundle by newInstance and read back in onCreateView to fill the text views. Freight is shown
 * only when it is positive. The item text is laid out in one of three ways: by name for a "cg"
 * order, by name and quantity for several items, or by name for a single item.
 */
package com.cysario.fly.order.ordercontent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.model.OrderItemDetailDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderContentDetailFragment extends BaseFragment {

    /**
     * Writes into getArguments() right after construction, so it assumes BaseFragment provides a
     * non-null arguments bundle. The keys used here must match the ones read in onCreateView.
     */
    public static OrderContentDetailFragment newInstance(int totalAmount, String orderGuid, ArrayList<OrderItemDetailDTO> orderItemDetailDTOs, int fright, boolean isCg, int theme) {
        OrderContentDetailFragment detailFragment = new OrderContentDetailFragment();
        detailFragment.setPageTheme(theme);
        detailFragment.getArguments().putInt("totalAmount", totalAmount);
        detailFragment.getArguments().putString("oid", orderGuid);
        detailFragment.getArguments().putSerializable("olist", orderItemDetailDTOs);
        detailFragment.getArguments().putSerializable("iscg", isCg);
        detailFragment.getArguments().putInt("freight", fright);
        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.order_content_detail_fragment, container, false);
        setRootView(rootView);
        try {
            // If the "olist" argument is null, the loop below throws. The exception is logged, and
            // the layout is returned with whatever fields were already filled.
            ArrayList<OrderItemDetailDTO> orderItemDetailDTOs = (ArrayList<OrderItemDetailDTO>) getArguments().getSerializable("olist");
            String oid = getArguments().getString("oid");
            boolean isCg = getArguments().getBoolean("iscg");

            TextView tvNo = (TextView) rootView.findViewById(R.id.tv_no);
            TextView tvPrice = (TextView) rootView.findViewById(R.id.tv_price);
            TextView tvItem = (TextView) rootView.findViewById(R.id.tv_item);
            TextView tvQuantity = (TextView) rootView.findViewById(R.id.tv_quantity);
            TextView tvTotal = (TextView) rootView.findViewById(R.id.tv_total);
            TextView tvFreightLabel = (TextView) rootView.findViewById(R.id.tv_freight_label);
            TextView tvFreight = (TextView) rootView.findViewById(R.id.tv_freight);
            ImageView ivFreightLine = (ImageView) rootView.findViewById(R.id.iv_freight_line);

            int fright = getArguments().getInt("freight");
            // A freight of zero or less hides the amount, its label and its divider line together.
            if (fright > 0) {
                tvFreight.setText(getString(R.string.order_money_format, fright));
                tvFreight.setVisibility(View.VISIBLE);
                tvFreightLabel.setVisibility(View.VISIBLE);
                ivFreightLine.setVisibility(View.VISIBLE);
            } else {
                tvFreight.setVisibility(View.GONE);
                tvFreightLabel.setVisibility(View.GONE);
                ivFreightLine.setVisibility(View.GONE);
            }

            int totalAmount = getArguments().getInt("totalAmount");

            // After the loop, quantity is the sum over all items, while price holds the last
            // item's price. For example, items at 100×2 and 50×1 give price 50 and quantity 3. An
            // empty list gives 0 and 0.
            int price = 0;
            int quantity = 0;
            for (OrderItemDetailDTO orderItemDetailDTO : orderItemDetailDTOs) {
                price = orderItemDetailDTO.getPrice();
                quantity += orderItemDetailDTO.getQuantity();
            }

            tvNo.setText(oid);
            tvPrice.setText(getString(R.string.order_money_format, price));
            tvQuantity.setText(String.valueOf(quantity));
            tvTotal.setText(getString(R.string.order_money_format, totalAmount));

            StringBuilder sb = new StringBuilder();

            // For a "cg" order, each item's name is listed without quantities, whatever the list
            // size.
            if (isCg) {
                for (OrderItemDetailDTO orderItemDetailDTO : orderItemDetailDTOs) {
                    sb.append("\n\n");
                    sb.append(orderItemDetailDTO.getItemName());
                }
            } else if (orderItemDetailDTOs.size() > 1) {
                for (OrderItemDetailDTO orderItemDetailDTO : orderItemDetailDTOs) {
                    sb.append("\n\n");
                    sb.append(orderItemDetailDTO.getItemName());
                    // With several items, each line reads name, "x", then quantity, for example
                    // "Milkx2".
                    sb.append("x");
                    sb.append(orderItemDetailDTO.getQuantity());
                }
            } else if (orderItemDetailDTOs.size() == 1) {
                sb.append("\n\n");
                sb.append(orderItemDetailDTOs.get(0).getItemName());
            }

            // Every entry was prefixed with a blank-line separator, so removing the first one
            // leaves the entries separated by blank lines with no leading gap. An empty list gives
            // empty text.
            tvItem.setText(sb.toString().replaceFirst("\n\n", ""));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The screen view is reported under the action bar title. Failures are logged and do
            // not stop fragment creation.
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
