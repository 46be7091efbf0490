/*
 * Shows one group's detail screen. onCreate reads GroupId and RefereeId from the intent, starts
 * the pull-to-refresh spinner and, after a 500 ms delay, asks the presenter to load with the
 * stored coordinates. onStart requests a location whose callback fills those coordinates. The
 * presenter answers through onIntimateLoaded or onLoadFailed, and a successful load shows the
 * Intimate fragment. Three fragments take turns in a single container, picked by tag, and
 * fragmentTag with previousFragmentTag decides where the home and back keys lead.
 */
package com.cysario.fly.deal.intimatedetail;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.LocationUtility.LocationPolicy;
import com.cysario.fly.deal.intimatedetail.model.IntimateDTO;
import com.cysario.fly.deal.intimatedetail.model.IntimateDetailPresenter;
import com.cysario.fly.deal.intimatedetail.model.IntimateDetailView2;
import com.cysario.fly.home.HomeActivity;
import com.teldebex.e7plife.R;
import com.cysario.fly.deal.AnywhereDoorEnum;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class IntimateDetailActivity extends BaseActivity implements IntimateDetailView2, OnRefreshListener{
	
	public PullToRefreshLayout refreshLayout;
	public IntimateDTO intimateDTO;
	int groupId;
	IntimateDetailPresenter presenter;
	private IntimateDetailFragment fragment;
	/**
	 * Empty until the first showFragment, and the key handlers treat that empty value as having no
	 * fragment.
	 */
	private String fragmentTag = "";
	private String previousFragmentTag = "Fragment_Intimate";
	private String refereeId = "";
	/**
	 * Stay 0 when no location arrives before the load or the location request throws.
	 */
	double latitude = 0;
	double longitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intimatedetail_activity);
		
		groupId = getIntent().getIntExtra("GroupId", 0);
		refereeId =  getIntent().getStringExtra("RefereeId");
		// A missing GroupId only shows a toast; the delayed load still runs with 0.
		if(groupId == 0){
			Toast.makeText(this, "資料讀取失敗", Toast.LENGTH_SHORT).show();
		}
		
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.intimate_refresh);
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(this)
				.setup(refreshLayout);
		presenter = new IntimateDetailPresenter();
		presenter.attachView(this);
		refreshLayout.setRefreshing(true);
		// Coordinates are read when the task runs, so a location that arrives within the 500 ms is
		// sent and a later one is not. The presenter null check matters because onDestroy clears
		// it, so a screen closed within the delay skips the load.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				if(presenter != null){
					presenter.loadIntimate(groupId, longitude, latitude);
				}
			}}, 500);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		try{
		// The callback writes the fields that the delayed load reads; if the request throws, both
		// reset to 0.
		LocationUtility.requestLocation(IntimateDetailActivity.this, LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
			@Override
			public void onLocationResult(Location location) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		});
		}catch(Exception ex){
			latitude = 0;
			longitude = 0;
		}
	}
	
	public void showTitle(String title){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(title);
	}
	
	/**
	 * The old tag is saved before the new one is set, and the back navigation relies on that
	 * order. Tags match with contains, so a tag that includes a name still selects that fragment.
	 * A tag matching none still updates both fields but replaces nothing. Any exception finishes
	 * the activity.
	 */
	public void showFragment(String tag, int index) {
		try {
			previousFragmentTag = fragmentTag;
	        // 當前 fragment tag 記錄
			fragmentTag = tag;
	        FragmentManager fm = getSupportFragmentManager();
	        if (tag.contains("Fragment_Intimate")) {
	        	// A new instance each time, and the field keeps the latest one so onActivityResult
	        	// can pass results to it.
	        	fragment = IntimateDetailFragment.newInstance();
	        	
                fm.beginTransaction().replace(R.id.connect_detail, fragment, tag).commit();
	        	
	        } else if(tag.contains("Fragment_Detail")) {
	        	Bundle bundle = new Bundle();
	        	// The index reaches the detail fragment as its "pos" argument; every call in this
	        	// class passes 0.
	        	bundle.putInt("pos", index);
	        	IntimateDetailInfoDetailFragment detailFragment = IntimateDetailInfoDetailFragment.getInstance();
	        	detailFragment.setArguments(bundle);
	        	fm.beginTransaction().replace(R.id.connect_detail, detailFragment, tag).commit();
	        	
	        }else if(tag.contains("Fragment_More")){
	        	IntimateDetailInfoMoreFragment moreFragment = IntimateDetailInfoMoreFragment.getInstance();
	        	fm.beginTransaction().replace(R.id.connect_detail, moreFragment, tag).commit();
	        }
		} catch (Exception e){
			finish();
		}
	}
	
	public String getRefereeId(){
		return refereeId;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		switch (item.getItemId()){
		case android.R.id.home:
			if(fragmentTag.contains("Fragment_Intimate")){
				super.onBackPressed();
			}else if(fragmentTag.contains("Fragment_Detail")){
				if(previousFragmentTag.contains("Fragment_Intimate")){
					showFragment("Fragment_Intimate",0);
				}else{
					showFragment("Fragment_More",0);
				}
			}else if(fragmentTag.contains("Fragment_More")){
				showFragment("Fragment_Intimate",0);
			}
			result = true;
			break;
		default:		
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// Only the back key navigates once a tag is set. Other keys, and any key before the first
		// fragment (tag ""), go to super.
		if(keyCode != KeyEvent.KEYCODE_BACK){
			result = super.onKeyDown(keyCode, event);
		}else if(fragmentTag.contains("Fragment_Intimate")){
    		// When started with the is_external extra, HomeActivity opens before this screen
    		// finishes.
    		if( this.getIntent() != null&&this.getIntent().hasExtra("is_external")){
    			Intent intent = new Intent(this, HomeActivity.class);
    			startActivity(intent);
    		}
    		finish();
    	}else if(fragmentTag.contains("Fragment_Detail")){
    		if(previousFragmentTag.contains("Fragment_Intimate")){
    			showFragment("Fragment_Intimate",0);
    		}else{
    			showFragment("Fragment_More",0);
    		}
		}else if(fragmentTag.contains("Fragment_More")){
			showFragment("Fragment_Intimate",0);
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * A pull starts no reload here; only the delayed call in onCreate loads data.
	 */
	@Override
	public void onRefreshStarted(View view) {
	}

	@Override
	public void onIntimateLoaded(IntimateDTO dto) {
		refreshLayout.setRefreshing(false);
		// A groupId of 0 counts as a failed load. An external launch then goes to HomeActivity and
		// finishes, while any other launch stays on the screen.
		if(dto.getGroupId() != 0){
			intimateDTO = dto;
			showFragment("Fragment_Intimate",0);
		}else{
			Toast.makeText(this, "資料讀取失敗", Toast.LENGTH_SHORT).show();
			if( this.getIntent() != null&&this.getIntent().hasExtra("is_external")){
    			Intent intent = new Intent(this, HomeActivity.class);
    			startActivity(intent);
    			finish();
    		}
		}
	}

	@Override
	public void onLoadFailed() {
		refreshLayout.setRefreshing(false);
		Toast.makeText(this, "資料讀取失敗", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the spinner before detaching. Clearing the presenter makes a still pending delayed
		// task skip its load.
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshComplete();
		}
		presenter.detachView();
		presenter = null;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
	        // Any exception here is swallowed; if getKey returned null, the switch would throw
	        // NullPointerException, which is caught in the same way.
	        AnywhereDoorEnum anywhere = AnywhereDoorEnum.getKey(requestCode);
	        
	        switch (anywhere) {
	        		/*Facebook登入及分享需要覆寫並且把結果傳給fragment*/
		            case LoginFacebookActivity:
		            	// 0 equals Activity.RESULT_CANCELED, so a cancelled login sends nothing
		            	// on. Otherwise the result goes, with the Facebook share button id, only
		            	// to the stored Intimate fragment, if one exists.
		            	if(resultCode == 0) {
	                    	break;
	                    }
		            	if(fragment != null){
		            		fragment.handleShareResult(R.id.share_fb, requestCode, resultCode, data);
		            	}
		                break;
		                
		            default:
		                break;
	        }
        } catch (Exception e) {
        }
    }
}
