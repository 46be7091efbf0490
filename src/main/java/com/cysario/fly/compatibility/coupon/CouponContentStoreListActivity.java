/*
 * Lists the stores carried in the "coupon_store_list" intent extra and opens a detail page for the
 * store that is tapped. onCreate reads the list and an is_locate flag, sets up the action bar and
 * the ListView, then starts a LoadStoresTask holding this activity. setupStoreList attaches a
 * StoreListAdapter and the item click listener. StoreItemClickListener passes the tapped
 * ApiVoucherEventStore on as "coupon_store_info".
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
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.ui.adapter.StoreListAdapter;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventStore;

import java.io.Serializable;
import java.util.ArrayList;

public class CouponContentStoreListActivity extends CouponBaseActivity{
	
	ArrayList<ApiVoucherEventStore> storeList;
	
	ListView listView;
	
	/**
	 * False when the "is_locate" extra is absent.
	 */
	boolean isLocate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_content_store_list);
		
		// Without a launching intent the activity finishes without showing anything.
		if(getIntent() != null){
			storeList = (ArrayList<ApiVoucherEventStore>) (getIntent().getSerializableExtra("coupon_store_list"));
			isLocate = getIntent().getBooleanExtra("is_locate", false);
			
			setupActionBar();
			
			bindViews();
			
			new LoadStoresTask(this).execute();
		}else{
			finish();
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setTitle(getString(R.string.fit_shop));
		actionBar.setDisplayHomeAsUpEnabled(true);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            // Same Up handling as the store detail page: the parent is reused via CLEAR_TOP and
            // SINGLE_TOP, and home always counts as handled.
            if (NavUtils.getParentActivityName(CouponContentStoreListActivity.this) != null) {
                Intent upIntent = NavUtils.getParentActivityIntent(CouponContentStoreListActivity.this);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                NavUtils.navigateUpTo(CouponContentStoreListActivity.this, upIntent);
            }
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
	
	private void bindViews(){
		
		listView = (ListView) findViewById(R.id.lsv_coupon_content_store_list);
		
	}
	
	/**
	 * Reads storeList and listView, so it must run after onCreate has read the extra and bindViews
	 * has found the list view.
	 */
	final void setupStoreList(){
		StoreListAdapter storeAdapter = new StoreListAdapter(CouponContentStoreListActivity.this, storeList, R.layout.listview_item_of_coupon_content_sotre_item);
		
		if(storeAdapter != null){
			// An empty list leaves the ListView with no adapter and no click listener, so no rows
			// show and nothing can be tapped.
			if(storeList.size() > 0){
				listView.setAdapter(storeAdapter);
				listView.setOnItemClickListener(new StoreItemClickListener(this));
			}
		}
	}

	// Opens the detail page of the tapped store
	static class StoreItemClickListener
		implements AdapterView.OnItemClickListener
	{
		final CouponContentStoreListActivity activity;

		StoreItemClickListener(CouponContentStoreListActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(this.activity, CouponContentStoreInfoActivity.class);
			// The row position is used directly as an index into storeList, the same list given to
			// the adapter.
			intent.putExtra("coupon_store_info", (Serializable)this.activity.storeList.get(position));
			this.activity.startActivity(intent);
		}
	}
}
