/*
 * Shows the received-gift list in a pull-to-refresh RecyclerView and acts as the view half of a
 * presenter pair. Taps in the adapter, swipe refreshes and package-scoped "action_refreshpage"
 * broadcasts are sent to the presenter, which answers through the show/cache/update callbacks
 * below. The selected status is kept in the fragment arguments under "gtype", so the presenter
 * built in onCreate can read it. Card previews open for a result, and result 123 replaces this
 * screen with a card-edit fragment for replying.
 */
package com.cysario.fly.mgm.gift;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.card.CardPreviewActivity;
import com.cysario.fly.mgm.card.MgmCardEditFragment;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.receive.model.GiftStatusEnum;
import com.cysario.fly.mgm.receive.model.ReceiveGiftDTO;
import com.cysario.fly.order.ordercontent.OrderContentActivity;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class GiftListFragment extends ProgressFragment implements GiftListView {
	private TextView emptyView;
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private ReceiveGiftAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Built in onCreate. Every listener, the receiver and refreshGifts dereference it, so it has
	 * to exist before any of them can fire.
	 */
	GiftListPresenter presenter;
	
	
	/**
	 * Registered in onResume and unregistered in onPause, so refreshes arrive only while the
	 * fragment is resumed.
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent) {
            try {
            	// ignore broadcasts addressed to another package
            	if(intent != null && !FlyApp.getInstance().getPackageName().equals(intent.getPackage())){
                	return;
                }
            	
            	// Skips the reload when the host activity is already finishing.
            	if(!getActivity().isFinishing()) {
            		presenter.refreshList();
            	}
            	
            } catch (Exception e) {
            	LogUtils.logException(e);
            }
        }
    };
    
    /**
     * Each callback subtracts one from the adapter index before passing it to the presenter, so a
     * tap at adapter index 1 reaches the presenter as position 0. onReplyClick and onDetailClick
     * both end in openGiftDetail.
     */
    ReceiveGiftAdapter.Listener itemListener = new ReceiveGiftAdapter.Listener() {
		
		@Override
		public void onUseClick(int index) {
			try{
				presenter.useGift(index - 1);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
		
		@Override
		public void onStatusSelected(GiftStatusEnum status) {
			try{
				presenter.loadByStatus(status);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
		
		@Override
		public void onReplyCardClick(int index) {
			try{
				presenter.returnGift(index - 1);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
		
		@Override
		public void onReplyClick(int index) {
			try{
				presenter.openGiftDetail(index - 1);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
		
		@Override
		public void onCouponClick(int index) {
			try{
				presenter.shareGift(index - 1);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
		
		@Override
		public void onDetailClick(int index) {
			try{
				presenter.openGiftDetail(index - 1);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
		
		@Override
		public void onReceiveClick(int index) {
			try{
				presenter.giveGift(index - 1);
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		}
	};
    
    /**
     * Stores the theme and writes GiftStatusEnum.None as the initial status, which getGiftStatus
     * returns when onCreate builds the presenter.
     */
    public static GiftListFragment newInstance(int theme) {
		GiftListFragment f = new GiftListFragment();
		f.setPageTheme(theme);
		f.saveGiftStatus(null);
		return f;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View layout = this.createThemedInflater(getActivity(), this.getPageTheme()).inflate(R.layout.mgm_giftlist_fragment, container, false);
		this.setRootView(layout);
		
		try{
			refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.srl_giftlist);
			refreshLayout.setColorSchemeColors(getResources().getIntArray(
				R.array.refresh_loading_colors));
			refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	            @Override
	            public void onRefresh() {
	            	try{
	            		refreshGifts();
	            	}catch(Exception ex){
	            		LogUtils.logException(ex);
	            	} 
	            }
			});
			
			emptyView = (TextView) findCachedView(R.id.tv_empty);
			recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
			
			layoutManager = new LinearLayoutManager(getActivity());
	        recyclerView.setHasFixedSize(true);
	        recyclerView.setLayoutManager(layoutManager);
	        
	        final DefaultItemAnimator animator = new DefaultItemAnimator();
	        recyclerView.setItemAnimator(animator);
	        
	        adapter = new ReceiveGiftAdapter(itemListener, true);
	        recyclerView.setAdapter(adapter);
	        
	        // Stays visible until a list arrives, and updateGiftList or cacheGifts hide it when
	        // the list has items.
	        emptyView.setVisibility(View.VISIBLE);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
		
		return layout;
    }
	
	/**
	 * Returns None when "gtype" is absent, so callers never receive null.
	 */
	public GiftStatusEnum getGiftStatus(){
		Serializable type = getArguments().getSerializable("gtype");
		return type == null ? GiftStatusEnum.None : (GiftStatusEnum)type;
	}
	
	public void refreshGifts(){
		presenter.refreshList();
	}
	
	/**
	 * A null status is stored as None.
	 */
	public void saveGiftStatus(GiftStatusEnum status){
		if(status == null)
			getArguments().putSerializable("gtype", GiftStatusEnum.None);
		else
			getArguments().putSerializable("gtype", status);
	}
	
	@Override
	public void showCardDetail(CardShowDTO card) {
		try{
			card.setPageTitle(card.getSenderName());
			card.setPreview(false);
			
			Intent i = new Intent(getActivity(), CardPreviewActivity.class);
			i.putExtra("data", card);
			startActivityForResult(i, 456);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		try{
			getActivity().unregisterReceiver(refreshReceiver);
		}
		catch(Exception ex) {
			LogUtils.logException(ex);
		}
		
	}
	
	@Override
	public void showCard(CardShowDTO card) {
		try{
			card.setPageTitle(card.getSenderName());
			card.setPreview(false);
			
			Intent i = new Intent(getActivity(), CardPreviewActivity.class);
			i.putExtra("data", card);
			startActivityForResult(i, 123);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		try{
			IntentFilter filter = new IntentFilter();
			filter.addAction("action_refreshpage");
			
			// Pairs with the unregister in onPause, and the filter matches only
			// "action_refreshpage".
			getActivity().registerReceiver(refreshReceiver, filter);
		}
		catch(Exception ex) {
			LogUtils.logException(ex);
		}
	}
	
	@Override
	public void showGiftList(List<ReceiveGiftDTO> list, GiftStatusEnum status) {
		try{
			saveGiftStatus(status);
			adapter.selectStatus(status);
			updateGiftList(list);
			
			if(list != null && list.size() == 0){
				switch(status){
					case New:
						emptyView.setText(R.string.mgm_receive_new_empty);
						break;
					case Unused:
						emptyView.setText(R.string.mgm_receive_unused_empty);
						break;
					case Used:
						emptyView.setText(R.string.mgm_receive_used_empty);
						break;
					case Returned:
						emptyView.setText(R.string.mgm_receive_returned_empty);
						break;
					case Overdue_Receive:
						emptyView.setText(R.string.mgm_receive_expired_empty);
						break;
					case Overdue_Use:
						emptyView.setText(R.string.mgm_receive_use_expired_empty);
						break;
					default:
						emptyView.setText(R.string.mgm_giftlist_empty);
						break;
				}
			}
		}catch(Exception ex){
			LogUtils.logException(ex);
			
		}
		
	}
	
	@Override
	public void showGiftDetail(ReceiveGiftDTO gift) {
		try {
			Intent i = new Intent(getActivity(), OrderContentActivity.class);
			i.putExtra("OrderContentActivity.giftdto", gift);
			i.putExtra("OrderContentActivity.title", getString(R.string.mgm_coupondetail));
			startActivity(i);
			
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == 123 && resultCode == Activity.RESULT_OK)
		{
			try{
				if (data != null) {
					CardShowDTO card = (CardShowDTO)data.getSerializableExtra("data");
					
					// A reply_type of 1 opens the returned-reply editor. Any other value,
					// including the default 0 when the extra is missing, opens the regular reply
					// editor.
					int type = data.getIntExtra("reply_type", 0);
					if(type != 1) {
						showReply(card.getId(), card.getSenderName());
					}
					else {
						showReturnedReply(card.getId(), card.getSenderName());
					}
					
				}
				else {
					presenter.refreshList();
				}
				
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}
	
	@Override
	public void showReturnedReply(String cardId, String cardName) {
		MgmCardEditFragment f = MgmCardEditFragment.newReplyInstance(cardId, cardName, false, getPageTheme());
		showCardPicker(f);
		
	}
	
	/**
	 * Gives the editor the same pending count used for the replacement and targets the parent
	 * fragment with code 457, so the editor's result goes there and not to this fragment. It then
	 * retitles the bar and, in a navigation activity, swaps the drawer icon for an up arrow that
	 * triggers back.
	 */
	public void showCardPicker(MgmCardEditFragment f) {
		try{
			f.setPendingCount(getPendingCount());
			f.setTargetFragment(getParentFragment(), 457);
			FragmentUtils.replaceFragment(getActivity(), getPendingCount(), f, getActionBarTitle());

			setActionBarTitleRes(R.string.mgm_title_select_card);
			if(getActivity() instanceof FlyBaseNavigationActivity){
				ActionBarDrawerToggle drawer = ((FlyBaseNavigationActivity)getActivity()).getDrawerToggle();
				if(drawer != null){
					drawer.setDrawerIndicatorEnabled(false);
					drawer.setToolbarNavigationClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View arg0) {
							try{
								getActivity().onBackPressed();
							}catch(Exception ex){
								LogUtils.logException(ex);
							}
						}	
					});
				}
				getActionBarCompat().setDisplayHomeAsUpEnabled(true);
			}
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
	}
	
	@Override
	public void showNewCount(int count) {
		try {
			final int newGiftCount = count;
			// The title is formatted with the count. Confirming asks, through a broadcast, for the
			// receive list to switch to page 1.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(getString(R.string.mgm_alert_newgift_title, count));
			builder.setMessage(R.string.mgm_alert_newgift_content);
			builder.setNeutralButton(R.string.confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Intent broadcastIntent = new Intent();
					// Setting the package keeps the broadcast inside this app, which is the same
					// check the refresh receiver applies.
					broadcastIntent.setPackage(getActivity().getPackageName());
					broadcastIntent.setAction("action_toreceivelist");
					broadcastIntent.putExtra("topage", 1);
					FlyApp.getInstance().broadcast(broadcastIntent);
					
					try{
						AnalyticsTracker.sendEventNoParams("\u65b0\u79ae\u7269\u63d0\u9192", "\u78ba\u8a8d");
					}catch(Exception ex){
						LogUtils.logException(ex);
					}
				}
			});
			
			AlertDialog dialog = builder.create();
			dialog.show();
			
			try{
				// The count is logged as the event label, so 3 new gifts are sent as "3".
				AnalyticsTracker.sendEventWithParam("\u65b0\u79ae\u7269\u63d0\u9192", "\u986f\u793a", "label", String.valueOf(newGiftCount));
				
			}catch(Exception ex){
				LogUtils.logException(ex);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		
	}
	
	@Override
	public void cacheGifts(List<ReceiveGiftDTO> list, GiftStatusEnum status) {
		try{
			// Stops the pull-to-refresh spinner. The empty view is shown only for an empty
			// list.
			refreshLayout.setRefreshing(false);
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
			
			emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}

	/**
	 * Clears any RPC-failed notice before swapping in the items. The list must be non-null because
	 * size() is called on it.
	 */
	public void updateGiftList(List<ReceiveGiftDTO> list) {
		try{
			refreshLayout.setRefreshing(false);
			hideInformation(FlyBaseActivity.InformationType.RpcFailed);
			adapter.setItems(list);
			adapter.notifyDataSetChanged();
			
			if(list.size() == 0){
				emptyView.setVisibility(View.VISIBLE);
			}else{
				emptyView.setVisibility(View.GONE);	
			}
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
		
	}
	
	@Override
	public void showEmpty() {
		try{
			refreshLayout.setRefreshing(false);
			showInformation(FlyBaseActivity.InformationType.RpcFailed);
			Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}
	

	@Override
	public void showStatusCounts(HashMap<GiftStatusEnum, Integer> counts) {
		try{
			adapter.setStatusCounts(counts);
		}catch(Exception ex){
			LogUtils.logException(ex);
		}
		
	}
	
	@Override
	public void showError(String error) {
		try{
			Toast toast = FlyTextUtils.isNullOrEmpty(error) ? 
					Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT) : 
						Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT);
			toast.show();
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		
	}
	
	@Override
	public void showReply(String cardId, String cardName) {
		MgmCardEditFragment f = MgmCardEditFragment.newReplyInstance(cardId, cardName, true, getPageTheme());
		showCardPicker(f);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try{
        	presenter = new GiftListPresenterImpl(
    				this,
    				ModelFactory.createMgmReceiveStatusModel(),
    				ModelFactory.createMgmCardQueryModel(),
    				getGiftStatus(),
    				ReceiveGiftAdapter.STATUS_ORDER);
    		presenter.onLoadFailed();
    	}catch(Exception ex){
    		LogUtils.logException(ex);
    	}
    }
}
