/*
 * Shows one seller's coupons, taken as a list of ApiVoucherEventSynopses from the "seller_coupon"
 * extra, and titles the screen with the first coupon's seller name. A single coupon skips the
 * list: setupList forwards straight to CouponContentActivity and closes this screen. Otherwise a
 * CouponListAdapter fills the ListView, and a tap opens the chosen coupon. The presence of an
 * "is_external" extra sends back presses to HomeActivity and is passed on when forwarding.
 */
package com.cysario.fly.compatibility.coupon;

import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NavUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.home.HomeActivity;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.ui.adapter.CouponListAdapter;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventSynopses;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponStoreCouponListActivity extends CouponBaseActivity {
	
	private ListView listView;
	ArrayList<ApiVoucherEventSynopses> coupons;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_store_promo_list);
        
		// Any exception during setup is logged and closes the activity. For example, an empty list
		// makes get(0) in setupActionBar throw and ends up here.
		try{
			
			if(getIntent().getSerializableExtra("seller_coupon") != null){
				
				coupons = (ArrayList<ApiVoucherEventSynopses>) (getIntent().getSerializableExtra("seller_coupon"));
				if(coupons != null){
					setupActionBar();
					bindViews();
					setupList();
				}
				
			}else {
				finish();
			}		
		}catch(Exception ex){
			LogUtils.logException(ex);
			finish();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle(coupons.get(0).getSellerName());
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            if (NavUtils.getParentActivityName(CouponStoreCouponListActivity.this) != null) {
                Intent upIntent = NavUtils.getParentActivityIntent(CouponStoreCouponListActivity.this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(CouponStoreCouponListActivity.this, upIntent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	@Override
    public void onBackPressed() {
        if(getIntent() != null){
        	// hasExtra checks only presence, so an is_external extra of any value, even false,
        	// opens HomeActivity. The default back handling then still finishes this activity.
        	if(getIntent().hasExtra("is_external")){
        		startActivity(new Intent(CouponStoreCouponListActivity.this, HomeActivity.class));
        	}
        }
        super.onBackPressed();
    }
	
	private void bindViews(){
		
		listView = (ListView) findViewById(R.id.lsv_coupon_store_coupon);
		
	}
	
	private void setupList(){
		// With exactly one coupon, the coupon is shown directly and this activity finishes, so
		// going back from the content page skips a one-item list.
		if(coupons.size() == 1){
			Intent moveToCouponContent = new Intent(CouponStoreCouponListActivity.this, CouponContentActivity.class);
	        if(getIntent() != null){
	        	if(getIntent().hasExtra("is_external")){
	        		// Carried over as true whenever the extra is present here, whatever its value.
	        		moveToCouponContent.putExtra("is_external", true);
	        	}
	        }
			moveToCouponContent.putExtra("coupon_item", coupons.get(0));
			startActivity(moveToCouponContent);
			finish();

		}else{
			CouponListAdapter couponAdapter = new CouponListAdapter(CouponStoreCouponListActivity.this, coupons, R.layout.listview_item_of_coupon_store_coupon);
			
			if(couponAdapter != null){
				listView.setAdapter(couponAdapter);
				listView.setOnItemClickListener(new CouponItemClickListener(this));
			}
		}
	}

	// Opens the content page of the tapped coupon
	static class CouponItemClickListener
		implements AdapterView.OnItemClickListener
	{
		final CouponStoreCouponListActivity activity;

		CouponItemClickListener(CouponStoreCouponListActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(this.activity, CouponContentActivity.class);
			// The cast picks the Serializable overload of putExtra for the coupon at the tapped
			// row.
			intent.putExtra("coupon_item", (Serializable)this.activity.coupons.get(position));
			this.activity.startActivity(intent);
		}
	}
}
