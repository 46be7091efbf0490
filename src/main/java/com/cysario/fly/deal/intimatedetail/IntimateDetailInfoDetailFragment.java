/*
 * Fills a store-detail screen for one store, picked by position from the host activity's store
 * array, and then sets the host's title. Inflation happens in onCreateView, and all data binding
 * waits for onActivityCreated, when getView() and the host activity are both available. The header
 * shows name, address and phone, with icons that open a map search or the dialer. Below the
 * header, one row is appended to a container for each populated optional field, in a fixed order,
 * so a store with fewer fields simply gets fewer rows. The host must be IntimateDetailActivity
 * with its intimateDTO loaded, and the fragment must carry an int "pos" argument.
 */
package com.cysario.fly.deal.intimatedetail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.deal.intimatedetail.model.IntimateStoreDTO;
import com.teldebex.e7plife.R;

public class IntimateDetailInfoDetailFragment extends Fragment {
	
	/**
	 * The static initializer calls getInstance while instance is still null, so one fragment is
	 * created when the class loads, and every later getInstance call returns that same object.
	 */
	private static IntimateDetailInfoDetailFragment instance = getInstance();
	/**
	 * Set only in the constructor and pushed to the host activity at the end of onActivityCreated.
	 */
	private String title;
	/**
	 * Holds the same array reference as the host's intimateDTO details; assigned in
	 * onActivityCreated.
	 */
	IntimateStoreDTO[] stores;
	FragmentActivity activity;

	public static IntimateDetailInfoDetailFragment getInstance() {
		if (instance == null) {
			instance = new IntimateDetailInfoDetailFragment();
		}		
		return instance;
	}

	public IntimateDetailInfoDetailFragment() {
		this.title = "店家資訊";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.intimate_info_detail_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Declared final so the click listeners below can capture it. It indexes stores directly,
		// so it must lie in 0..stores.length-1, and getArguments() must not be null.
		final int position = getArguments().getInt("pos");
		stores = ((IntimateDetailActivity) activity).intimateDTO.getDetails();
		LayoutInflater factory = (LayoutInflater) activity.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		// Info header
		TextView txtStoreName = (TextView) getView().findViewById(R.id.txt_store_name);
		TextView txtAddress = (TextView) getView().findViewById(R.id.txt_address);
		TextView txtPhone = (TextView) getView().findViewById(R.id.txt_phone);
		
		txtStoreName.setText(stores[position].getName());
		txtAddress.setText(stores[position].getAddress());
		txtPhone.setText(stores[position].getPhone());
		
		// Tapping the address icon sends an ACTION_VIEW intent for a Google Maps web URL to
		// whichever app handles it.
		getView().findViewById(R.id.iv_address).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The store's encoded address text replaces the {address} placeholder in the query string.
				Uri uri = Uri.parse("https://maps.google.com.tw/maps?f=q&hl=zh-TW&geocode=&q={address}&z=16&output=embed&t=&iwloc=near".replace("{address}", Uri.encode(stores[position].getAddress())));
				Intent gotoMap = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(gotoMap);
			}
		});
		getView().findViewById(R.id.iv_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone text is appended as is after "tel:". ACTION_DIAL only opens the dialer
				// with the number filled in and places no call.
				Uri number = Uri.parse("tel:" + stores[position].getPhone());
				Intent dial = new Intent(Intent.ACTION_DIAL, number);
				activity.startActivity(dial);
			}
		});
		
		// Rows are added in the order of the checks below, which fixes their order on screen.
		LinearLayout llInfo = (LinearLayout) getView().findViewById(R.id.ll_add);
		
		// Each text row is added only when its value is neither null nor empty.
		if (stores[position].getOpenTime() != null && stores[position].getOpenTime().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("營業時間");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getOpenTime());
			
			llInfo.addView(row);				
		}
		if (stores[position].getCloseDate() != null && stores[position].getCloseDate().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("公休日");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getCloseDate());
			llInfo.addView(row);
		}
		if (stores[position].getRemarks() != null && stores[position].getRemarks().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("備註");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getRemarks());
			llInfo.addView(row);
		}
		// These four values are tested only with length(), with no null check. That works because
		// IntimateStoreDTO initializes them to empty strings.
		if (stores[position].getMrt().length() != 0 ||
				stores[position].getCar().length() != 0 ||
				stores[position].getBus().length() != 0 ||
				stores[position].getOtherVehicles().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_row, null);
			String vhInfo = "";
			if (stores[position].getMrt().length() != 0) {
				vhInfo += "\nMrt : " + stores[position].getMrt();
			}
			if (stores[position].getCar().length() != 0) {
				vhInfo += "\nCar : " + stores[position].getCar();
			}
			if (stores[position].getBus().length() != 0) {
				vhInfo += "\nBus : " + stores[position].getBus();
			}
			if (stores[position].getOtherVehicles().length() != 0) {
				vhInfo += "\n其他 : " + stores[position].getOtherVehicles();
			}
			((TextView) row.findViewById(R.id.row_title)).setText("交通方式");
			// drop the leading line break
			((TextView) row.findViewById(R.id.row_info)).setText(vhInfo.subSequence(1, vhInfo.length()));
			llInfo.addView(row);
		}
		if (stores[position].getWebUrl() != null && stores[position].getWebUrl().length() != 0) {
			// Link rows use a separate web-row layout instead of the plain row layout.
			View row = factory.inflate(R.layout.intimate_info_detail_web_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("網站");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getWebUrl());
			llInfo.addView(row);
		}
		if (stores[position].getFbUrl() != null && stores[position].getFbUrl().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_web_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("臉書");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getFbUrl());
			llInfo.addView(row);
		}
		if (stores[position].getPlurkUrl() != null && stores[position].getPlurkUrl().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_web_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("噗浪");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getPlurkUrl());
			llInfo.addView(row);
		}
		if (stores[position].getBlogUrl() != null && stores[position].getBlogUrl().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_web_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("部落格");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getBlogUrl());
			llInfo.addView(row);
		}
		if (stores[position].getOtherUrl() != null && stores[position].getOtherUrl().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_web_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("其他網站");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getOtherUrl());
			llInfo.addView(row);
		}
		// A null value means unknown and adds no row. True and false each pick one of two fixed
		// answer texts.
		if (stores[position].getCreditcard() != null) {
			View row = factory.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("是否能刷卡");
			if (stores[position].getCreditcard()) {
				((TextView) row.findViewById(R.id.row_info)).setText("可以");
			} else {
				((TextView) row.findViewById(R.id.row_info)).setText("不可以");
			}
			llInfo.addView(row);
		}
		if (stores[position].getDistance() != null && stores[position].getDistance().length() != 0) {
			View row = factory.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) row.findViewById(R.id.row_title)).setText("距離");
			((TextView) row.findViewById(R.id.row_info)).setText(stores[position].getDistance());
			llInfo.addView(row);
		}

		// Runs after all rows are built, so the host shows this screen's title once the screen is
		// filled.
		setActivityTitle(title);
	}

	/**
	 * Casts the host to IntimateDetailActivity. Any other host activity throws ClassCastException
	 * here.
	 */
	private void setActivityTitle(String title) {
		((IntimateDetailActivity)activity).showTitle(title);
	}
}
