/*
 * Fills the order detail page from the fragment arguments that newInstance sets: the order number,
 * the final amount, the freight, the item list and the coupon group flag. onCreateView reads these
 * values back, sums the item prices and quantities, and shows or hides the freight row. It then
 * builds the item name text. Any exception is logged, and the inflated view is still returned.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.order.model.OrderItemDetailDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class OrderDetailFragment extends BaseFragment
{
	/**
	 * Each value goes under a short key (totalAmount, oid, olist, iscg, freight) that onCreateView
	 * reads back; lastDistance only sets the page theme.
	 */
	public static OrderDetailFragment newInstance(int totalAmount, String orderNumber, ArrayList<OrderItemDetailDTO> detailList, int freight, 
			boolean isCouponGroup, int lastDistance)
    {
        OrderDetailFragment df = new OrderDetailFragment();
        df.setPageTheme(lastDistance);
        df.getArguments().putInt("totalAmount", totalAmount);
        df.getArguments().putString("oid", orderNumber);
        df.getArguments().putSerializable("olist", detailList);
        df.getArguments().putSerializable("iscg", isCouponGroup);
        df.getArguments().putInt("freight", freight);
        
        return df;
    }

	/**
	 * Reports the screen view under the action bar title; a failure there is only logged, so it
	 * cannot stop the fragment from being created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			AnalyticsTracker.sendAppView(getActionBarTitle());
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex);
		}
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{		
		View view = inflater.inflate(R.layout.order_content_detail_fragment, container, false);
		setRootView(view);
		
		try
		{	
			ArrayList<OrderItemDetailDTO> detailList = (ArrayList<OrderItemDetailDTO>) getArguments().getSerializable("olist");
			String orderNumber = getArguments().getString("oid");
			boolean isCouponGroup = getArguments().getBoolean("iscg");
			
			TextView tvOrderNum = (TextView) view.findViewById(R.id.tv_no);
			TextView tvOriginTotal = (TextView) view.findViewById(R.id.tv_price);
			TextView tvItemName =(TextView) view.findViewById(R.id.tv_item);
			TextView tvTotalQuatity = (TextView) view.findViewById(R.id.tv_quantity);
			TextView tvFinalTotal = (TextView) view.findViewById(R.id.tv_total);
			TextView tvFreightLabel = (TextView) view.findViewById(R.id.tv_freight_label);
			TextView tvFreight = (TextView) view.findViewById(R.id.tv_freight);
			ImageView ivFreightLine = (ImageView) view.findViewById(R.id.iv_freight_line);
			
			int freight = this.getArguments().getInt("freight");
			
			// A freight of 0 or less hides the label, the value and the separator line together.
			if (freight > 0) {
				tvFreight.setText(getString(R.string.order_money_format, freight));
				
				tvFreight.setVisibility(View.VISIBLE);
				tvFreightLabel.setVisibility(View.VISIBLE);	
				ivFreightLine.setVisibility(View.VISIBLE);
			}
			else {
				tvFreight.setVisibility(View.GONE);
				tvFreightLabel.setVisibility(View.GONE);
				ivFreightLine.setVisibility(View.GONE);
			}
			
			int amount =this.getArguments().getInt("totalAmount");
			
			
			// originTotal adds each item's getPrice once, and totalQuatity adds the quantities:
			// items priced 100 and 50 with quantities 2 and 1 show 150 and 3. A null olist raises
			// an exception here that the catch logs, leaving the text views unset.
			int originTotal = 0;
			int totalQuatity = 0;
			
			for(OrderItemDetailDTO item : detailList)
			{
				originTotal += item.getPrice();
				totalQuatity += item.getQuantity();
			}
			
			tvOrderNum.setText(orderNumber);
			tvOriginTotal.setText(getString(R.string.order_money_format, originTotal));
			tvTotalQuatity.setText(String.valueOf(totalQuatity));
			tvFinalTotal.setText(getString(R.string.order_money_format, amount));
			
			// Each entry is prefixed with a blank-line separator, and the replaceFirst below drops
			// the leading one.
			StringBuilder strItemNames = new StringBuilder();
			// Coupon group orders list names only. Otherwise several items show as name x
			// quantity, such as Ax2 and Bx1, a single item shows just its name, and an empty list
			// leaves the text empty.
			if(isCouponGroup)
			{
				for(OrderItemDetailDTO item : detailList)
				{
					strItemNames.append("\n\n").append(item.getItemName());
				}
			}
			else
			{
				if(detailList.size() > 1)
				{
					for(OrderItemDetailDTO item : detailList)
					{
						strItemNames.append("\n\n")
						.append(item.getItemName())
						.append('x')
						.append(item.getQuantity());
					}
				}
				else if(detailList.size() == 1)
					strItemNames.append("\n\n").append(detailList.get(0).getItemName());
			}

			// Only the first separator is removed, so Ax2 and Bx1 display as Ax2, a blank line,
			// then Bx1.
			tvItemName.setText(strItemNames.toString().replaceFirst("\n\n", ""));
		}
		catch(Exception ex)
		{
			ErrorLogger.log(ex);
		}
		
        return view;
	}
}
