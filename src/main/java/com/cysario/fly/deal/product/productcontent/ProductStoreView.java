/*
 * Compound view that lists one store's contact and visiting details. setStore copies the fields of
 * a PponStore, hides the phone and address rows when those values are empty, and appends a titled
 * row to the info container for each non-empty detail. Tapping the address icon opens a map search
 * for the address, and tapping the phone icon opens the dialer with the stored number.
 */
package com.cysario.fly.deal.product.productcontent;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.StringUtils;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.deal.data.PponStore;

public class ProductStoreView extends RelativeLayout
{

	private TextView nameView;
	private TextView addressView;
	private TextView phoneView;

	private ImageView addressIcon;
	private ImageView phoneIcon;

	private LinearLayout infoContainer;
	private View divider;

	private String storeName;
	private String openTime;
	private String closeDate;
	private String remarks;

	private String mrt;
	private String car;
	private String bus;
	private String otherVehicles;

	private String webUrl;
	private String fbUrl;
	private String plurkUrl;
	private String blogUrl;
	private String otherUrl;
	/**
	 * Package-private fields read by the click listeners at tap time; setStore fills them.
	 */
	String phone;
	private View addressRow;
	private View phoneRow;

	String address;
	/**
	 * Kept for inflating detail rows and starting map and dialer activities.
	 */
	Context context;

	public ProductStoreView(final Context context)
	{
		super(context);
		this.context = context;
		initViews(context);
	}

	public ProductStoreView(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initViews(context);
	}

	public ProductStoreView(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initViews(context);
	}

	/**
	 * Inflates the layout into this view itself, which is why the findViewById calls below
	 * resolve. Every constructor runs this before setStore can be used.
	 */
	private void initViews(final Context context)
	{
		inflate(context, R.layout.product_store_view, this);
		
		addressRow = findViewById(R.id.addressRow);
		phoneRow = findViewById(R.id.phoneRow);
		
		nameView = (TextView) findViewById(R.id.txt_store_name);
		addressView = (TextView) findViewById(R.id.txt_address);
		phoneView = (TextView) findViewById(R.id.txt_phone);

		addressIcon = (ImageView) findViewById(R.id.iv_address);
		phoneIcon = (ImageView) findViewById(R.id.iv_phone);

		addressIcon.setOnClickListener(addressClickListener);
		phoneIcon.setOnClickListener(phoneClickListener);

		infoContainer = (LinearLayout) findViewById(R.id.ll_add);
		divider = findViewById(R.id.ll_add_line);

	}

	/**
	 * Address Click
	 */
	private OnClickListener addressClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (!StringUtils.isNullOrEmpty(address))
			{
				// The address is URI-encoded as a geo query, so spaces and non-ASCII characters
				// are passed safely to the map app.
				Uri uri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Any failure, including having no app that handles geo URIs, is swallowed, so the
				// tap then does nothing.
				try
				{
					context.startActivity(it);
				} catch (ActivityNotFoundException ex)
				{

				} catch (Exception e)
				{

				}
			}
		}
	};

	/**
	 * Phone Click
	 */
	private OnClickListener phoneClickListener = new OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			Uri uri = Uri.parse("tel:" + phone);
			// ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
			Intent it = new Intent(Intent.ACTION_DIAL, uri);
			try
			{
				context.startActivity(it);
			} catch (Exception localException)
			{
			}
		}
	};

	/**
	 * Call once per view: rows are appended to infoContainer and never removed, so a second call
	 * adds a second set.
	 */
	public void setStore(PponStore store)
	{
		this.storeName = store.getStoreName();
		this.phone = store.getPhone();
		this.address = store.getAddress();
		this.openTime = store.getOpenTime();
		this.closeDate = store.getCloseDate();
		this.mrt = store.getMrt();
		this.car = store.getCar();
		this.bus = store.getBus();
		this.otherVehicles = store.getOtherVehicles();
		this.webUrl = store.getWebUrl();
		this.fbUrl = store.getFbUrl();
		this.plurkUrl = store.getPlurkUrl();
		this.blogUrl = store.getBlogUrl();
		this.otherUrl = store.getOtherUrl();
		this.remarks = store.getRemarks();
		nameView.setText(storeName);

		// 電話
		if (StringUtils.isNullOrEmpty(store.getPhone()))
		{
			phoneRow.setVisibility(View.GONE);
		} else
		{
			phoneRow.setVisibility(View.VISIBLE);
			phoneView.setText(store.getPhone());
		}

		// 地址
		if (StringUtils.isNullOrEmpty(store.getAddress()))
		{
			// address
			addressRow.setVisibility(View.GONE);
		} else
		{
			addressRow.setVisibility(View.VISIBLE);
			addressView.setText(store.getAddress());
		}

		// Hidden here and shown by addRow once at least one detail row exists, so a store with no
		// details shows no divider.
		divider.setVisibility(View.INVISIBLE);
		showDetails();
	}

	/**
	 * Add details
	 */
	private void showDetails()
	{
		// Rows appear in this fixed order, and each empty field is skipped by addRow.
		addRow("營業時間", this.openTime);
		addRow("公休日", this.closeDate);
		addRow(getResources().getString(R.string.rfcards_title_mrt), this.mrt);
		addRow(getResources().getString(R.string.rfcards_title_car), this.car);
		addRow(getResources().getString(R.string.rfcards_title_bus), this.bus);
		addRow(getResources().getString(R.string.rfcards_title_other_vehicles), this.otherVehicles);

		addRow(context.getString(R.string.rfcards_web_url), this.webUrl);
		addRow(context.getString(R.string.rfcards_web_fb), this.fbUrl);
		addRow(context.getString(R.string.rfcards_web_plurk), this.plurkUrl);
		addRow(context.getString(R.string.rfcards_web_blog), this.blogUrl);
		addRow(context.getString(R.string.rfcards_web_other_url), this.otherUrl);

		addRow("備註 ： ", this.remarks);
	}

	/**
	 * Add Row
	 */
	private void addRow(String title, String info)
	{
		// Only null or "" is skipped; a value made only of spaces still produces a row.
		if (info == null || info.equals("")) return;
		View detailRow = inflate(context, R.layout.intimate_info_detail_row, null);
		TextView detailTitle = (TextView) detailRow.findViewById(R.id.row_title);
		TextView detailInfo = (TextView) detailRow.findViewById(R.id.row_info);

		detailTitle.setText(title);
		detailInfo.setText(info);
		// Web addresses in the value become tappable; the LinkMovementMethod is needed for those
		// taps to open the links.
		detailInfo.setAutoLinkMask(Linkify.WEB_URLS);
		detailInfo.setMovementMethod(LinkMovementMethod.getInstance());
		infoContainer.addView(detailRow);
		divider.setVisibility(View.VISIBLE);
	}

}
