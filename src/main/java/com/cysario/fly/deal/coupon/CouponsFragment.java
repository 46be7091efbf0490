/*
 * Shows coupon sellers as a list, with a header pager of recommended sellers, fed by a presenter
 * that calls back through the SellersView and RecommendedSellersView methods. Sellers load only
 * once applyFilter hands in filter selections, which are kept so pull-to-refresh can reload with
 * them; a refresh before that just ends the spinner. Tapping a seller runs a coupon task for that
 * seller's id, and the map menu item asks the host activity to swap in the map view. The
 * recommended pager scrolls by itself only between onResume and onPause, and onDestroyView cancels
 * the presenter and releases the adapter.
 */
package com.cysario.fly.deal.coupon;

import android.app.Activity;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.compatibility.coupon.CouponActionTask;
import com.cysario.fly.deal.PagerAutoScrollHandler;
import com.cysario.fly.deal.ScrollToTopListener;
import com.cysario.fly.deal.filter.FilterSelections;
import com.teldebex.e7plife.R;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * 基本的Coupon Fragment<br>
 * 這個Fragment顯示Coupon的資訊, 我們的Coupon其實是從各個Seller身上塞Coupon到Seller裡面來的<br>
 * 所以Coupons其實就是Seller的列表, 有Seller上面有什麼樣的Coupon, 當使用者點選Coupon的icon的時候<br>
 * 再進行Coupon的取得
 */
public class CouponsFragment extends BaseFragment implements SellersView, RecommendedSellersView, OnRefreshListener {

	/**
	 * Set to null in onDestroyView; showSellers checks it before use.
	 */
	ListView listView;
	/**
	 * The host activity if it implements CouponSelectionListener, otherwise null; the map menu
	 * item checks for null.
	 */
	CouponSelectionListener listener;
	
	private PagerAutoScrollHandler sellerRotator;
	private ViewPager sellersPager;
	private CouponsPresenter presenter;
	/**
	 * Built from the last applied selections. It stays null until applyFilter runs, and while it
	 * is null onRefreshStarted only ends the spinner.
	 */
	FilterSelections filterSelections;
	private PullToRefreshLayout refreshLayout;
	
	public static CouponsFragment newInstance() {
		return new CouponsFragment();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		if(activity instanceof CouponSelectionListener){
			listener = (CouponSelectionListener) activity;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.coupon_fragment, container, false);
		
		setRootView(view);        

		// 初始ListView
		listView = (ListView) view.findViewById(R.id.lvCoupons);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
				
				// arg0's adapter is the header-wrapping one, so the position counts the header row
				// and the first seller is at position 1.
				SellerDTO item = (SellerDTO) arg0.getAdapter().getItem(position);
				CouponActionTask task = new CouponActionTask(getActivity());
				task.getParams().setSellerId(item.getId());
				task.execute();
			}
		});
		
		// 通知Coupon的業務邏輯可以開始執行
		presenter = new CouponsPresenterImpl(this);
		// Needed before setupHeader, which registers the recommended-sellers view on this same
		// presenter and starts its first load.
		presenter.setSellersView((SellersView)this);
		
		setupHeader(inflater, listView);
		
		// 設定Pull to reresh
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.coupons_refresh);
        // A pull on any child of the layout starts a refresh, which calls onRefreshStarted below.
        ActionBarPullToRefresh.from(getActivity())
		.allChildrenArePullable()
		.listener(this)
    	.setup(refreshLayout);
        
        // 設定ScrollListener
        final ImageButton scrollTop = (ImageButton) view.findViewById(R.id.top);
        
        scrollTop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listView.setSelection(0);
            }
        });

        // ScrollToTopListener gets the top button and the list's scroll events; tapping the button
        // jumps to row 0, the header.
        ScrollToTopListener scrollToTopListener = new ScrollToTopListener(scrollTop);        
        listView.setOnScrollListener(scrollToTopListener); 
        
        // 設定ActionBar
        setHasOptionsMenu(true);
        
        return view;
	}
	
    @Override
	public void onResume() {
		super.onResume();
		// Auto-scroll starts five seconds after resume; onPause removes the same runnable, so it
		// stops while the fragment is paused.
		if (sellerRotator != null)sellerRotator.postDelayed(sellerRotator.getAutoScrollRunnable(), 5000);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (sellerRotator != null)sellerRotator.removeCallbacks(sellerRotator.getAutoScrollRunnable());
	}
	
	/**
	 * The pager starts hidden and becomes visible only when showRecommendedSellers gets a
	 * non-empty list.
	 */
	private void setupHeader(LayoutInflater inflater, ListView listView) {
        View view = inflater.inflate(R.layout.coupon_list_header, listView, false);
        
        sellersPager = (ViewPager) view.findViewById(R.id.coupon_recommended_sellers_pager);
        sellersPager.setVisibility(View.GONE);
        
        listView.addHeaderView(view);
        listView.setHeaderDividersEnabled(false);
        
        sellerRotator = new PagerAutoScrollHandler(sellersPager);
        
        this.presenter.setRecommendedSellersView((RecommendedSellersView) this);
        this.presenter.loadRecommendedSellers();
    }
	
	@Override
	public void onDestroyView() {
		// Ends a running refresh spinner, then cancels pending loads and detaches this view from
		// the presenter before the view is torn down.
		if(refreshLayout.isRefreshing()){
			refreshLayout.setRefreshComplete();
		}
				
		presenter.cancel();
		presenter.detachView(this);
		
		if(listView.getAdapter()!=null){
			ListAdapter adapter = listView.getAdapter();
			CouponAdapter couponAdapter;
			// Once a header view is added the list wraps the CouponAdapter in a
			// HeaderViewListAdapter, so it is unwrapped before release.
			if(adapter instanceof HeaderViewListAdapter){
				couponAdapter = (CouponAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter(); 
			}else{
				couponAdapter = (CouponAdapter)adapter;
			}
			couponAdapter.release();
		}
		
		listView = null;
		
		super.onDestroyView();
	}

	@Override
	public void showSellers(List<SellerDTO> couponDTOs) {
		// Does nothing unless the fragment is visible.
		if(this.isVisible()){
			// 設定給listView
			CouponAdapter ca = new CouponAdapter(getActivity(), couponDTOs);					
			
			if(listView!=null){
				listView.setAdapter(ca);
				// An empty result swaps the list for the empty view: zero sellers shows empty_view
				// and hides lvCoupons.
				setEmptyViewVisible(couponDTOs.size()==0);
			}
			
			refreshLayout.setRefreshComplete();
			
			/// 隱藏RpcFailed的infoView
			hideInformation(BaseActivity.InformationType.RpcFailed);
		}
	}
	
	@Override
	public void showRecommendedSellers(List<RecommendedSeller> sellerDTOs) {
		if(this.isVisible()){
			if(sellersPager!=null){	
				RecommendedSellersAdapter rsadapter = new RecommendedSellersAdapter(sellerDTOs, getActivity());
				sellersPager.setAdapter(rsadapter);
				if(sellerDTOs.isEmpty())
					sellersPager.setVisibility(View.GONE);
				else
					sellersPager.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onLoadFailed() {
		// Ends the spinner, shows the RpcFailed information view, and keeps the list visible
		// rather than the empty view, so a failure is not shown as "no sellers".
		refreshLayout.setRefreshComplete();
		
		showInformation(BaseActivity.InformationType.RpcFailed);

		setEmptyViewVisible(false);
	}
	
	/**
	 * Looks both views up by id on each call and does nothing if either cannot be found.
	 */
	private void setEmptyViewVisible(boolean visible) {
		View emptyView = findView(R.id.empty_view);
		View listView = findView(R.id.lvCoupons);
		if(emptyView!=null && listView!=null){
			if(visible){
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			}else{
				emptyView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
    public void onCouponsLoading() {
    }
	
	public void applyFilter(FilterSelections mFilterSelections) {
        refreshLayout.setRefreshing(true);
        // Keeps its own FilterSelections built from the argument for later pull-to-refresh
        // reloads; this load uses the argument directly.
        this.filterSelections = new FilterSelections(mFilterSelections);
        presenter.loadSellers(mFilterSelections);
    }
	
	/**
	 * 設定ActionBar的MenuItem
	 */
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		inflater.inflate(R.menu.coupon_action, menu);
		
		if (menu != null) {

			// The list view hides its own list item and wires the map item, the reverse of
			// CouponsMapFragment's menu.
			MenuItem menuItem = menu.findItem(R.id.action_coupon_line);
			menuItem.setVisible(false);
			
			menuItem = menu.findItem(R.id.action_coupon_map);
			menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                	if(listener!=null)
                		listener.refreshNavigationList();
                    return true;
                }
            });
		}
	}
	
	/**
	 * 提供RefreshListener的onRefreshStarted事件委派
	 * @param view view
	 */
	@Override
	public void onRefreshStarted(View view) {
		// With no filter applied yet there is nothing to reload, so the spinner is ended;
		// otherwise both sellers and recommended sellers load again.
		if(this.filterSelections == null){
			refreshLayout.setRefreshComplete();
		}else{
			presenter.loadSellers(this.filterSelections);
			presenter.loadRecommendedSellers();
		}
	}
	
}
