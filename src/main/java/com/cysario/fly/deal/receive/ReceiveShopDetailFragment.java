/*
 * Shows one store's details. These are its name, an address that opens a maps query when tapped,
 * and a phone number that opens the dialer when tapped. Below them runs a set of rows for hours,
 * closing days, remarks, transport, web links, card payment and distance. The store arrives
 * serialized in the arguments and is read in onCreate, so onCreateView, showOtherInfo and the
 * click handlers all rely on it being set first. Each optional row is inflated and appended only
 * when its value is present, so rows keep a fixed order and missing data leaves no gap.
 */
package com.cysario.fly.deal.receive;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.receive.model.ReceiveDTO.ReceiveStoreDTO;
import com.teldebex.e7plife.R;

public class ReceiveShopDetailFragment extends BaseFragment {

	/**
	 * Set in onCreate from the arguments; every view built in onCreateView and showOtherInfo reads
	 * from it.
	 */
	ReceiveStoreDTO store;
	/**
	 * Kept from onAttach; used to start the maps and dial intents, to get the inflater and to
	 * handle the up arrow.
	 */
	Activity activity;

	/**
	 * The single store is stored under the "ReceiveShopsList" key, the same key onCreate reads it
	 * back from.
	 */
	public static ReceiveShopDetailFragment newInstance(ReceiveStoreDTO store) {
		ReceiveShopDetailFragment fragment = new ReceiveShopDetailFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("ReceiveShopsList", store);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		store = (ReceiveStoreDTO) getArguments().getSerializable(
				"ReceiveShopsList");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.receive_shop_detail_fragment,
				container, false);
		setRootView(rootView);

		TextView shopName = (TextView) findView(R.id.txt_receive_shop_detail_name);

		shopName.setText(store.getStoreName());

		// When the address is null or empty the whole address row is hidden, so no tap target is
		// left behind.
		View addressLayout = findView(R.id.llv_receive_shop_detail_address_layout);
		if (!StringUtils.isNullOrEmpty(store.getAddress())) {
			TextView shopAddress = (TextView) findView(R.id.txt_receive_shop_detail_address);
			shopAddress.setText(store.getAddress());
			addressLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The encoded address is put in place of {address} in a maps query and opened with
					// ACTION_VIEW.
					Uri uri = Uri
							.parse("https://maps.google.com.tw/maps?f=q&hl=zh-TW&geocode=&q={address}&z=16&output=embed&t=&iwloc=near"
									.replace("{address}", Uri.encode(store.getAddress())));
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					activity.startActivity(intent);

				}
			});

		} else {
			addressLayout.setVisibility(View.GONE);
		}

		// Same rule as the address: without a phone number the row is gone.
		View phoneLayout = findView(R.id.llv_receive_shop_detail_phone_layout);
		if (!StringUtils.isNullOrEmpty(store.getPhone())) {
			TextView shopPhone = (TextView) findView(R.id.txt_receive_shop_detail_phone);
			shopPhone.setText(store.getPhone());
			phoneLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call itself.
					Uri uri = Uri.parse("tel:" + store.getPhone());
					Intent intent = new Intent(Intent.ACTION_DIAL, uri);
					activity.startActivity(intent);
				}
			});

		} else {
			phoneLayout.setVisibility(View.GONE);
		}

		// Must run after setRootView, since showOtherInfo finds its container through findView.
		showOtherInfo();

		setupActionBar();
		return rootView;
	}

	private void setupActionBar() {
		ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle("店家資訊");
	}

	private void showOtherInfo() {
		// Rows are inflated without a parent and then passed to addView, which gives them the
		// container's default layout params.
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout otherInfoLayout = (LinearLayout) findView(R.id.llv_receive_shop_detail_other_info);
		// Rows are appended in this code order: hours, closing days, remarks, transport, the five
		// link rows, card payment, then distance.
		if (store.getOpenTime() != null && store.getOpenTime().length() != 0) {// 營業時間openTime

			View record = inflater.inflate(R.layout.receive_info_row, null);
			((TextView) (record.findViewById(R.id.row_title))).setText("營業時間");
			((TextView) (record.findViewById(R.id.row_info))).setText(store
					.getOpenTime());
			otherInfoLayout.addView(record);
		}

		if (store.getCloseDate() != null && store.getCloseDate().length() != 0) {// 公休日closeDate
			View record = inflater.inflate(R.layout.receive_info_row, null);
			((TextView) (record.findViewById(R.id.row_title))).setText("公休日");
			((TextView) (record.findViewById(R.id.row_info)))
					.setText(store.getCloseDate());
			otherInfoLayout.addView(record);
		}

		if (store.getRemarks() != null && store.getRemarks().length() != 0) {// 備註remarks
			View record = inflater.inflate(R.layout.receive_info_row, null);
			((TextView) (record.findViewById(R.id.row_title))).setText("備註");
			((TextView) (record.findViewById(R.id.row_info))).setText(store
					.getRemarks());
			otherInfoLayout.addView(record);
		}

		// The transport row appears if any of the four modes has text, and it lists only the modes
		// that do.
		if (store.getMrt().length() != 0 || store.getCar().length() != 0
				|| store.getBus().length() != 0
				|| store.getOtherVehicles().length() != 0) {// 大眾交通方式：mrt、car、bus、otherVehicles
			View record = inflater.inflate(R.layout.receive_info_row, null);
			// Each present mode adds a newline plus a label. For example, with only Mrt "A" and
			// Bus "B" the string becomes "\nMrt : A\nBus : B", and subSequence(1, length) below
			// drops the leading newline to show "Mrt : A\nBus : B". This block runs only when at
			// least one mode has text, so info is never empty there.
			String info = "";
			if (store.getMrt().length() != 0)
				info += "\nMrt : " + store.getMrt();
			if (store.getCar().length() != 0)
				info += "\nCar : " + store.getCar();
			if (store.getBus().length() != 0)
				info += "\nBus : " + store.getBus();
			if (store.getOtherVehicles().length() != 0)
				info += "\n其他 : " + store.getOtherVehicles();
			((TextView) (record.findViewById(R.id.row_title))).setText("交通方式");
			((TextView) (record.findViewById(R.id.row_info))).setText(info
					.subSequence(1, info.length()));
			otherInfoLayout.addView(record);
		}

		// Each link row pairs a black45 title with a 14sp value. Linkify.WEB_URLS turns web
		// addresses in the text into links, and LinkMovementMethod makes those links respond to
		// taps. The next four link rows repeat this pattern.
		if (store.getWebUrl() != null && store.getWebUrl().length() != 0) {// 官網webUrl
			View record = inflater.inflate(R.layout.receive_info_row, null);
			TextView title = ((TextView) (record.findViewById(R.id.row_title)));
			title.setText("網站");
			title.setTextColor(getResources().getColor(R.color.black45));
			TextView url = (TextView) (record.findViewById(R.id.row_info));
			// The auto-link mask is set before setText because links are detected when the text is
			// set.
			url.setAutoLinkMask(Linkify.WEB_URLS);
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setText(store.getWebUrl());
			url.setTextSize(14);
			otherInfoLayout.addView(record);
		}

		if (store.getFbUrl() != null && store.getFbUrl().length() != 0) {// 臉書url
			View record = inflater.inflate(R.layout.receive_info_row, null);
			TextView title = ((TextView) (record.findViewById(R.id.row_title)));
			title.setText("臉書");
			title.setTextColor(getResources().getColor(R.color.black45));
			TextView url = (TextView) (record.findViewById(R.id.row_info));
			url.setAutoLinkMask(Linkify.WEB_URLS);
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setText(store.getFbUrl());
			url.setTextSize(14);
			otherInfoLayout.addView(record);
		}

		if (store.getPlurkUrl() != null && store.getPlurkUrl().length() != 0) {// 噗浪plurkUrl
			View record = inflater.inflate(R.layout.receive_info_row, null);
			TextView title = ((TextView) (record.findViewById(R.id.row_title)));
			title.setText("噗浪");
			title.setTextColor(getResources().getColor(R.color.black45));
			TextView url = (TextView) (record.findViewById(R.id.row_info));
			url.setAutoLinkMask(Linkify.WEB_URLS);
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setText(store.getPlurkUrl());
			url.setTextSize(14);
			otherInfoLayout.addView(record);
		}

		if (store.getBlogUrl() != null && store.getBlogUrl().length() != 0) {// 部落格blogUrl
			View record = inflater.inflate(R.layout.receive_info_row, null);
			TextView title = ((TextView) (record.findViewById(R.id.row_title)));
			title.setText("部落格");
			title.setTextColor(getResources().getColor(R.color.black45));
			TextView url = (TextView) (record.findViewById(R.id.row_info));
			url.setAutoLinkMask(Linkify.WEB_URLS);
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setText(store.getBlogUrl());
			url.setTextSize(14);
			otherInfoLayout.addView(record);
		}

		if (store.getOtherUrl() != null && store.getOtherUrl().length() != 0) {// 其他網站otherUrl
			View record = inflater.inflate(R.layout.receive_info_row, null);
			TextView title = ((TextView) (record.findViewById(R.id.row_title)));
			title.setText("其他網站");
			title.setTextColor(getResources().getColor(R.color.black45));
			TextView url = (TextView) (record.findViewById(R.id.row_info));
			url.setAutoLinkMask(Linkify.WEB_URLS);
			url.setMovementMethod(LinkMovementMethod.getInstance());
			url.setText(store.getOtherUrl());
			url.setTextSize(14);
			otherInfoLayout.addView(record);
		}

		// A null value leaves the row out entirely; true shows "可以" and false shows "不可以". Like
		// the distance row, this row uses the intimate_info_detail_row layout instead of
		// receive_info_row.
		if (store.getCreditcardAvailable() != null) {// 是否能刷卡creditcardAvailable
			View record = inflater.inflate(
					R.layout.intimate_info_detail_row, null);
			((TextView) (record.findViewById(R.id.row_title))).setText("是否能刷卡");
			if (store.getCreditcardAvailable())
				((TextView) (record.findViewById(R.id.row_info))).setText("可以");
			else
				((TextView) (record.findViewById(R.id.row_info))).setText("不可以");
			otherInfoLayout.addView(record);
		}

		// Shown only for a non-null, non-empty description.
		if (store.getDistanceDesc() != null
				&& store.getDistanceDesc().length() != 0) {// 距離：distanceDesc
			View record = inflater.inflate(
					R.layout.intimate_info_detail_row, null);
			((TextView) (record.findViewById(R.id.row_title))).setText("距離");
			((TextView) (record.findViewById(R.id.row_info))).setText(store
					.getDistanceDesc());
			otherInfoLayout.addView(record);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes back, which returns to the store list when this screen was opened from it
			// with addToBackStack.
			activity.onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
