/*
 * Turns the flat list built by the fragment into ListView rows, drawing each group entry as a name
 * and a count and each separator entry as a blank spacer. The list is held by reference, and
 * changes appear only after the caller calls notifyDataSetChanged. Until setOrders is called, the
 * adapter reports no rows.
 */
package com.cysario.fly.order.ordergateway;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.teldebex.e7plife.R;

import java.util.List;

public class OrderGatewayAdapter extends BaseAdapter {

	private List<OrderGatewayDTO> orders;
	private Context context;
	
	public OrderGatewayAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return orders == null ? 0 : orders.size();
	}

	@Override
	public OrderGatewayDTO getItem(int position) {
		return orders == null ? null : orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are identified by position only.
		return 0;
	}
	
	public void setOrders(List<OrderGatewayDTO> orders) {
		this.orders = orders;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.order_gateway_item, null);
		}
		TextView tvName = (TextView)ViewUtils.findViewCached(convertView, R.id.order_gateway_name);
		TextView tvCount = (TextView)ViewUtils.findViewCached(convertView, R.id.order_gateway_count);
		TextView tvSpace = (TextView)ViewUtils.findViewCached(convertView, R.id.tvSpace);
		OrderGatewayDTO item = getItem(position);
		// Group type -1 marks a separator row
		if (item.getGroupType() == -1) {
			tvName.setVisibility(View.GONE);
			tvCount.setVisibility(View.GONE);
			tvSpace.setVisibility(View.VISIBLE);
		} else {
			tvName.setVisibility(View.VISIBLE);
			tvCount.setVisibility(View.VISIBLE);
			tvSpace.setVisibility(View.GONE);
			tvName.setText(item.getName());
			tvCount.setText(String.valueOf(item.getCount()));
			// A group with a count of 0 is still shown, but its text is disabled.
			tvName.setEnabled(item.getCount() > 0);
			tvCount.setEnabled(item.getCount() > 0);
		}
		return convertView;
	}
}
