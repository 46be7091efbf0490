/*
 * Shows one store's details from a serialized ApiVoucherEventStore passed in the launching intent.
 * onCreate reads it, then runs setupActionBar, bindViews and bindData in that order, because
 * bindData writes into the views that bindViews looks up. The address and phone rows are hidden
 * when empty; otherwise a tap on them launches a map or dial intent built from a string template.
 * The remaining optional fields are put together into one HTML block with tappable links.
 */
package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventStore;

public class CouponContentStoreInfoActivity extends CouponBaseActivity{

	/**
	 * Read once from the "coupon_store_info" extra in onCreate and used only by bindData.
	 */
	ApiVoucherEventStore storeInfo;
	
	RelativeLayout addressLayout;
	RelativeLayout telLayout;
	TextView storeNameView;
	TextView addressView;	
	TextView telView;
	TextView otherInfoView;
	/**
	 * Dividers between the address, phone and other-info rows. bindData shows or hides them based
	 * on how many of those parts have data.
	 */
	View line1;
	View line2;
	
	LinearLayout infoLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_store_info);	
		
		// Without a launching intent the activity closes at once and binds nothing.
		if(getIntent() != null){
			
			storeInfo = (ApiVoucherEventStore) (getIntent().getSerializableExtra("coupon_store_info"));
			
			setupActionBar();
			
			// Must run before bindData, which writes into every view looked up here.
			bindViews();
			
			bindData();
		}else{
			finish();
		}			
	}
	
	private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle(getString(R.string.fit_shop));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Up navigation happens only when a parent activity is declared. The flags bring back
            // the existing parent instance instead of stacking a new copy. The home item is
            // reported as handled either way.
            if (NavUtils.getParentActivityName(CouponContentStoreInfoActivity.this) != null) {
                Intent upIntent = NavUtils.getParentActivityIntent(CouponContentStoreInfoActivity.this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(CouponContentStoreInfoActivity.this, upIntent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	private void bindViews(){

		storeNameView = (TextView) findViewById(R.id.txt_coupon_store_name);
		addressLayout = (RelativeLayout) findViewById(R.id.rlv_coupon_store_address);
		addressView = (TextView) findViewById(R.id.txt_coupon_store_address);
		telLayout = (RelativeLayout) findViewById(R.id.rlv_coupon_store_tel);
		telView = (TextView) findViewById(R.id.txt_coupon_store_tel);
		otherInfoView = (TextView) findViewById(R.id.txt_coupon_store_other_info);				
		
		infoLayout = (LinearLayout) findViewById(R.id.llv_coupon_store_info);
		
		line1 = findViewById(R.id.view_line1);
		line2 = findViewById(R.id.view_line2);
		
	}
	
	private void bindData(){
				
		// Sets divider visibility from the number of data parts. Example: a count of 2 with both
		// address and phone present shows only line1; any other pair shows only line2. Counts
		// outside 0 to 3 leave the dividers as the layout set them.
		switch(storeInfo.getDataPartCount()){
			case 0:
				// With no parts at all, the whole info block is hidden, dividers included.
				infoLayout.setVisibility(View.GONE);
				break;
			case 1:
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				break;
			case 2:
				if(storeInfo.hasAddressData() && storeInfo.hasPhoneData()){
					line1.setVisibility(View.VISIBLE);
					line2.setVisibility(View.GONE);
				}else{
					line1.setVisibility(View.GONE);
					line2.setVisibility(View.VISIBLE);
				}
				break;
			case 3:
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.VISIBLE);
				break;
		}
		
		
		storeNameView.setText(storeInfo.getStoreName());

		// An empty address hides its row, so no map link is built or attached.
		if(storeInfo.getAddress().equals("")){
			addressLayout.setVisibility(View.GONE);
		}else{
			addressLayout.setVisibility(View.VISIBLE);
			addressView.setText(storeInfo.getAddress());
			// Every {address} in the map URI template is replaced by the encoded address, and a tap opens
			// the result.
			String link = getString(R.string.temp_intent_uri_google_map_link).replace("{address}", Uri.encode(storeInfo.getAddress()));
			addressLayout.setOnClickListener(new AddressClickListener(this, link));
		}
		
		if(storeInfo.getPhone().equals("")){
			telLayout.setVisibility(View.GONE);
		}else{
			telLayout.setVisibility(View.VISIBLE);
			telView.setText(storeInfo.getPhone());
			// Unlike the address, the phone number goes into the {no} placeholder without URI
			// encoding.
			String link = getString(R.string.temp_intent_uri_tel).replace("{no}", storeInfo.getPhone());
			telLayout.setOnClickListener(new PhoneClickListener(this, link));
		}

		if(storeInfo.hasOtherData()){
			// A section adds a leading <br /> only when text already precedes it, so the block
			// never starts with a blank line. Each body line is indented by a full-width space.
			String text = "";			
			//營業時間
			if(!storeInfo.getOpenTime().equals("")){
				text += "<b>●營業時間：</b><br />　" + storeInfo.getOpenTime();
			}
			//公休日
			if(!storeInfo.getCloseDate().equals("")){
				if(!text.equals(""))text += "<br />";
				text += "<b>●公休日：</b><br />　" + storeInfo.getCloseDate();
			}
			//交通資訊
			if(storeInfo.hasTrafficInfo()){
				if(!text.equals(""))text += "<br />";
				// Each transport line that is present is followed by a break and an indent, so
				// this section ends with a trailing indented break.
				text += "●交通資訊：<br />　";
				if(!storeInfo.getCar().equals("")){
					text += storeInfo.getCar() + "<br />　";
				}
				if(!storeInfo.getBus().equals("")){
					text += storeInfo.getBus() + "<br />　";
				}
				if(!storeInfo.getMrt().equals("")){
					text += storeInfo.getMrt() + "<br />　";
				}
				if(!storeInfo.getOtherVehicles().equals("")){
					text += storeInfo.getOtherVehicles() + "<br />　";
				}
			}
			
			//官網
			if(!storeInfo.getWebUrl().equals("")){
				if(!text.equals(""))text += "<br />";
				text += "●官網：<br />　";
				// The URL is HTML-escaped once and then used both as the href and as the visible
				// link text.
				text += "<a href='{link}'>{link}</a>".replace("{link}", TextUtils.htmlEncode(storeInfo.getWebUrl()));
			}			
			//FB
			if(!storeInfo.getFbUrl().equals("")){
				if(!text.equals(""))text += "<br />";
				text += "●FB：<br />　";
				text += "<a href='{link}'>{link}</a>".replace("{link}", TextUtils.htmlEncode(storeInfo.getFbUrl()));
			}
			//噗浪
			if(!storeInfo.getPlurkUrl().equals("")){
				if(!text.equals(""))text += "<br />";
				text += "●噗浪：<br />　";
				text += "<a href='{link}'>{link}</a>".replace("{link}", TextUtils.htmlEncode(storeInfo.getPlurkUrl()));
			}
			//部落格
			if(!storeInfo.getBlogUrl().equals("")){
				if(!text.equals(""))text += "<br />";
				text += "●部落格：<br />　";
				text += "<a href='{link}'>{link}</a>".replace("{link}", TextUtils.htmlEncode(storeInfo.getBlogUrl()));
			}
			//其他
			if(storeInfo.getOtherUrl() != null && !storeInfo.getOtherUrl().equals("")){
				if(!text.equals(""))text += "<br />";
				text += "●其他：<br />　";
				text += "<a href='{link}'>{link}</a>".replace("{link}", TextUtils.htmlEncode(storeInfo.getOtherUrl()));
			}
			
			Spanned htmlDesc = Html.fromHtml(text);
			otherInfoView.setText(htmlDesc);
			// LinkMovementMethod makes the link spans produced by Html.fromHtml respond to taps.
			otherInfoView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		
	}
	
	// Opens the store address in a map view
	static class AddressClickListener
		implements View.OnClickListener
	{
		final CouponContentStoreInfoActivity activity;
		final String link;

		AddressClickListener(CouponContentStoreInfoActivity activity, String link)
		{
			this.activity = activity;
			this.link = link;
		}

		@Override
		public void onClick(View view)
		{
			// The link is parsed only when tapped. Whichever app handles ACTION_VIEW for that URI
			// is started.
			Uri uri = Uri.parse(this.link);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			this.activity.startActivity(intent);
		}
	}

	// Opens the dialer with the store phone number
	static class PhoneClickListener
		implements View.OnClickListener
	{
		final CouponContentStoreInfoActivity activity;
		final String link;

		PhoneClickListener(CouponContentStoreInfoActivity activity, String link)
		{
			this.activity = activity;
			this.link = link;
		}

		@Override
		public void onClick(View view)
		{
			Uri uri = Uri.parse(this.link);
			// ACTION_DIAL opens the dialer with the number filled in, without placing the call.
			Intent intent = new Intent("android.intent.action.DIAL", uri);
			this.activity.startActivity(intent);
		}
	}
}
