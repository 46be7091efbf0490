package com.cysario.fly.deal.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The coupon list's rows: one seller each, with its name, its coupon content and how many coupons
 * it holds. getItem hands back the SellerDTO that a click opens.
 */
public class CouponAdapter extends BaseAdapter {
	private Context context;
	private List<SellerDTO> sellers;

	public CouponAdapter(Context context, List<SellerDTO> sellers) {
		this.context = context;
		this.sellers = sellers == null ? new ArrayList<SellerDTO>() : sellers;
	}

	@Override
	public int getCount() {
		return sellers.size();
	}

	@Override
	public SellerDTO getItem(int position) {
		return sellers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.coupon_list_item, parent, false);
		}
		SellerDTO seller = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_coupon_seller_name)).setText(seller.getName());
		((TextView) convertView.findViewById(R.id.txt_coupon_seller_content)).setText(seller.getCouponContent());
		String count = context.getResources().getString(R.string.coupon_count)
				.replace("{no}", String.valueOf(seller.getCouponCount()));
		((TextView) convertView.findViewById(R.id.txt_coupon_seller_count)).setText(count);
		return convertView;
	}

	/**
	 * Lets go of the rows and the context once the list is gone.
	 */
	public void release() {
		sellers = new ArrayList<SellerDTO>();
		notifyDataSetChanged();
		context = null;
	}
}
