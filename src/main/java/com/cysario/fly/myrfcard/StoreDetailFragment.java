/*
 * Shows one store's details from a StoreInfoDTO that newInstance puts into the fragment arguments.
 * onCreateView binds the views first. loadStoreData then fills them, hides empty sections and
 * builds rows for traffic, web links and remarks, sharing a hasContent flag across each group.
 * Tapping the address or phone launches a map or dial intent, and tapping a web row opens the URL
 * found through the index stored in the row's tag.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.common.model.CoordinatesDTO;
import com.cysario.fly.myrfcard.model.StoreInfoDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailFragment extends BaseFragment {
	/**
	 * Set in onAttach and used for string lookups and for starting map or dial intents.
	 */
	private Activity activity;
	/**
	 * Kept from onCreateView so addInfoRow can inflate rows.
	 */
	private LayoutInflater inflater;

	private TextView storeNameView;
	private TextView phoneView;
	private TextView addressView;
	private TextView avgSpendView;
	private TextView openTimeView;
	private TextView closeDateView;
	private TextView avgSpendTitleView;

	private ImageView addressIcon;
	private ImageView phoneIcon;

	private LinearLayout trafficGroup;
	private LinearLayout openTimeGroup;
	private LinearLayout closeDateGroup;
	private LinearLayout webGroup;
	private LinearLayout otherGroup;

	private String storeName;
	private String phone;
	private String address;
	private String avgSpend;
	private String openTime;
	private String closeDate;

	private String mrt;             //捷運
	private String car;             //開車
	private String bus;				//公車
	private String otherVehicles;	//其它交通資訊

	private String webUrl;			//官方網站
	private String fbUrl;			//Facebook
	private String plurkUrl;		//噗浪
	private String blogUrl;			//部落格
	private String otherUrl;		//其它網址

	private String remarks;         //備註

	private CoordinatesDTO coordinates;

	/**
	 * addInfoRow sets this when it adds a row; addInfoRows reads it after each group and clears it
	 * before the next one.
	 */
	boolean hasContent = false;

	/**
	 * Next tag value for a web row; it always equals the size of webUrls, so tag i maps to
	 * webUrls.get(i).
	 */
	private int webIndex = 0;
	private List<String> webUrls = new ArrayList<String>();

	public static StoreDetailFragment newInstance(int index, StoreInfoDTO storeInfoData) {
		StoreDetailFragment fragment = new StoreDetailFragment();
		fragment.setPageTheme(index);

		// Relies on the fragment already having an arguments bundle, because putSerializable on
		// null would throw.
		Bundle b = fragment.getArguments();
		b.putSerializable("storeData", storeInfoData);

		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.rfcards_preview_store_detail_fragment, container,
				false);
		this.inflater = inflater;

		// Order matters because loadStoreData writes into the views bound here.
		bindViews(view);
		loadStoreData();

		return view;
	}

	private void bindViews(View view) {
		storeNameView = (TextView) view.findViewById(R.id.txt_store_name);
		avgSpendView = (TextView) view.findViewById(R.id.txt_avg_spend);
		addressView = (TextView) view.findViewById(R.id.txt_address);
		phoneView = (TextView) view.findViewById(R.id.txt_phone);
		openTimeView = (TextView) view.findViewById(R.id.txt_open_time);
		closeDateView = (TextView) view.findViewById(R.id.txt_close_date);
		avgSpendTitleView = (TextView) view.findViewById(R.id.txt_avg_spend_title);

		// onclick listener
		addressView.setOnClickListener(contactClickListener);
		phoneView.setOnClickListener(contactClickListener);

		// images of address and phone
		addressIcon = (ImageView) view.findViewById(R.id.iv_address);
		phoneIcon = (ImageView) view.findViewById(R.id.iv_phone);
		addressIcon.setOnClickListener(contactClickListener);
		phoneIcon.setOnClickListener(contactClickListener);

		// LinearLayout
		trafficGroup = (LinearLayout) view.findViewById(R.id.ll_traffic_group);
		openTimeGroup = (LinearLayout) view.findViewById(R.id.ll_open_time_group);
		closeDateGroup = (LinearLayout) view.findViewById(R.id.ll_close_date_group);
		webGroup = (LinearLayout) view.findViewById(R.id.ll_web_group);
		otherGroup = (LinearLayout) view.findViewById(R.id.ll_other_group);
	}


	private void loadStoreData() {
		Bundle b = getArguments();
		StoreInfoDTO storeData = (StoreInfoDTO) b.getSerializable("storeData");
		// With no store data, the layout keeps its default texts and groups.
		if (storeData == null)
			return;

		storeName = storeData.getStoreName();
		phone = storeData.getPhone();
		address = storeData.getAddress();
		coordinates = storeData.getCoordinates();
		avgSpend = "";
		openTime = storeData.getOpenTime();
		closeDate = storeData.getCloseDate();

		mrt = storeData.getMrt();
		car = storeData.getCar();
		bus = storeData.getBus();
		otherVehicles = storeData.getOtherVehicles();

		webUrl = storeData.getWebUrl();
		fbUrl = storeData.getFbUrl();
		plurkUrl = storeData.getPlurkUrl();
		blogUrl = storeData.getBlogUrl();
		otherUrl = storeData.getOtherUrl();

		remarks = storeData.getRemarks();

		storeNameView.setText(storeName);
		phoneView.setText(phone);
		addressView.setText(address);

		// avgSpend is set to the empty string above, so this branch always hides both spend views.
		if (avgSpend == null || avgSpend.equals("")) {
			avgSpendView.setVisibility(View.GONE);
			avgSpendTitleView.setVisibility(View.GONE);
		} else {
			openTimeView.setText(avgSpend);
		}

		if (openTime == null || openTime.equals("")) {
			openTimeGroup.setVisibility(View.GONE);
		} else {
			openTimeView.setText(openTime);
		}

		if (closeDate == null || closeDate.equals("")) {
			closeDateGroup.setVisibility(View.GONE);
		} else {
			closeDateView.setText(closeDate);
		}

		addInfoRows();
	}

	private void addInfoRows() {
		addInfoRow(activity.getString(R.string.rfcards_title_mrt), mrt, false, trafficGroup);
		addInfoRow(activity.getString(R.string.rfcards_title_car), car, false, trafficGroup);
		addInfoRow(activity.getString(R.string.rfcards_title_bus), bus, false, trafficGroup);
		addInfoRow(activity.getString(R.string.rfcards_title_other_vehicles), otherVehicles, false, trafficGroup);

		// A group is hidden only if none of its rows had content; for example, if only bus is set,
		// the traffic group stays visible with one row.
		if (!hasContent)
			trafficGroup.setVisibility(View.GONE);
		// Cleared so the next group does not inherit the previous group's result.
		hasContent = false;

		addInfoRow(activity.getString(R.string.rfcards_web_url), webUrl, true, webGroup);
		addInfoRow(activity.getString(R.string.rfcards_web_fb), fbUrl, true, webGroup);
		addInfoRow(activity.getString(R.string.rfcards_web_plurk), plurkUrl, true, webGroup);
		addInfoRow(activity.getString(R.string.rfcards_web_blog), blogUrl, true, webGroup);
		addInfoRow(activity.getString(R.string.rfcards_web_other_url), otherUrl, true, webGroup);

		if (!hasContent)
			webGroup.setVisibility(View.GONE);
		hasContent = false;

		addInfoRow("備註 ： ", remarks, false, otherGroup);

		if (!hasContent)
			otherGroup.setVisibility(View.GONE);
		hasContent = false;
	}

	private void addInfoRow(String title, String content, boolean isWeb, LinearLayout container) {
		// Null or empty content adds nothing and leaves hasContent unchanged.
		if (content != null && !content.equals("")) {
			hasContent = true;

			View infoRow;
			if (isWeb) {
				infoRow = inflater.inflate(R.layout.rfcards_preview_store_detail_fragment_web_item, container, false);
				TextView txtTitle = ((TextView) infoRow.findViewById(R.id.txt_title));
				txtTitle.setText(title);

				// set tag
				infoRow.setTag(webIndex);
				infoRow.setOnClickListener(webLinkClickListener);

				webUrls.add(content);
				webIndex++;
			} else {
				infoRow = inflater.inflate(R.layout.rfcards_preview_store_detail_fragment_content_item, container, false);
				TextView txtTitle = ((TextView) infoRow.findViewById(R.id.txt_title));
				TextView txtContent = ((TextView) infoRow.findViewById(R.id.txt_content));
				txtTitle.setText(title);
				txtContent.setText(content);
			}
			container.addView(infoRow);
		}
	}

	private View.OnClickListener webLinkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The tag is the Integer set in addInfoRow, turned into text here and parsed back
			// below.
			String index = view.getTag().toString();
			if (index == null || index.equals(""))
				return;

			int i = Integer.parseInt(index);
			// Exceptions from parsing or from starting the activity, for example when no app
			// handles the URI, are printed and otherwise ignored.
			try {
				Uri uri = Uri.parse(webUrls.get(i));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private View.OnClickListener contactClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Uri uri = null;
			Intent intent = null;
			switch (view.getId()) {
				case R.id.iv_address:
				case R.id.txt_address:
					// With usable coordinates, the map query uses them and labels the pin with the
					// store name in parentheses.
					if (coordinates != null && coordinates.isValuable()) {
					    // Uri.encode leaves parentheses unencoded, so they are replaced by %28 and
					    // %29 to stop a name like A(B) from closing the label early; it becomes
					    // A%28B%29.
					    uri = Uri.parse("geo:0,0?q=" + coordinates.toString() + "(" + Uri.encode(storeName).replace("(", "%28").replace(")", "%29") + ")");
					    intent = new Intent(Intent.ACTION_VIEW, uri);
					} else if (!FlyTextUtils.isNullOrEmpty(address)) {
					    uri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
					    intent = new Intent(Intent.ACTION_VIEW, uri);
					}
					break;
				case R.id.iv_phone:
				case R.id.txt_phone:
					if (phone != null && !phone.equals("")) {
						uri = Uri.parse("tel:" + phone);
						// ACTION_DIAL only opens the dialer with the number filled in; it does not
						// place the call.
						intent = new Intent(Intent.ACTION_DIAL, uri);
					}
					break;
			}

			// A tap with no usable coordinates, address or phone does nothing.
			if (uri != null && intent != null) {
				try {
					activity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

}
