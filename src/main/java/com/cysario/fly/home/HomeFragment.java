/*
 * Builds the home screen: a deal list topped by three header views, which are channel shortcut
 * buttons, a DealListHeader section and a new-deals title. The screen also has pull-to-refresh, a
 * back-to-top button, and search and QR-scanner menu actions. onCreateView sets up refresh, adds
 * the headers in order and starts the first deal load through DealsPresenter; results return
 * through the DealsView callbacks. A DealLoadState records first-page and next-page results, and
 * the spinner stops whenever it reports the refresh done. Channel clicks and channel selections
 * are forwarded to the host activity as a HomeListener.
 */
package com.cysario.fly.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.dealheader.DealListHeader;
import com.cysario.fly.dealheader.DealListListener;
import com.cysario.fly.dealheader.model.DealErrorInfo;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.DealLoadState;
import com.cysario.fly.deal.ScrollToTopListener;
import com.cysario.fly.deal.product.DealListAdapter;
import com.cysario.fly.deal.product.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductActivity;
import com.cysario.fly.qrscanner.QRScannerActivity;
import com.cysario.fly.search.SearchActivity;
import com.google.android.gms.analytics.g;
import com.teldebex.e7plife.R;

import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HomeFragment extends BaseFragment implements DealListListener, DealsView, OnRefreshListener {
	
	/**
	 * Holds the DealListHeader added as the second list header; it is released and nulled in
	 * onDestroyView.
	 */
	DealListHeader channelGateway;
    /**
     * Null until the first showDeals; kept so onDestroyView can clear it.
     */
    private DealListAdapter adapter;
	HomeListener listener;
    ListView dealList;
    /**
     * Created in setupRefresh and reset at the start of every pull-to-refresh.
     */
    DealLoadState dealLoader;
    DealsPresenter dealsPresenter;
	
	private View.OnClickListener channelClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Stays None for any view id not listed below, and None is still passed on.
			ChannelEnum channelType = ChannelEnum.None;

			switch (v.getId()) {
				case R.id.home_in_store:
					channelType = ChannelEnum.InStore;
					break;
				case R.id.home_delivery:
					channelType = ChannelEnum.Delivery;
					break;
                case R.id.home_spa:
					channelType = ChannelEnum.Spa;
					break;
                case R.id.home_travel:
					channelType = ChannelEnum.Travel;
					break;
				case R.id.home_family_mart:
					channelType = ChannelEnum.FamilyMart;
					break;
                case R.id.home_rfcard:
                	channelType = ChannelEnum.RFCard;
                	break;
				case R.id.home_coupon:
					channelType = ChannelEnum.Coupon;
                    break;
			}

			listener.onChannelClicked(channelType);
		}
	};
	
	@Override
	public void onAttach(Activity activity) {	
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host activity implements HomeListener, so
		// this fragment can only attach to such activities.
		listener = (HomeListener)activity;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.home_fragment, container, false);

        setRootView(view);

        // Must come before the headers: addDealsTitleHeader starts loading, and the load callbacks
        // use the dealLoader created here.
        setupRefresh();
        dealList = (ListView) view.findViewById(R.id.lvDeals);

        // 加入頻道入口
        addGatewayHeader(inflater, dealList);

        // 加入頻道
        addChannelHeader(inflater, dealList);

        // 加入序列標題
        addDealsTitleHeader(inflater, dealList);

        // 設置預設的 adapter
        dealList.setAdapter(new ArrayAdapter(getActivity(), 0));

        // dealList.getAdapter() wraps the deal adapter with the three headers, so position counts
        // header rows; those were added with null data, which is why a null item is skipped below.
        dealList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // 取得序列資料
                ProductDTO d = (ProductDTO)dealList.getAdapter().getItem(position);

                if (d == null) return;

                // 進入序列內容
                Intent intent = new Intent(getActivity(), ProductActivity.class);
                // The deal id is passed as a string under the "bid" key.
                intent.putExtra("bid", d.getId().toString());
                startActivity(intent);

                // Logs the tap through the app's analytics tracker.
                FlyApp.getInstance().getAnalyticsTracker().a(new g().a("首頁").b("點選最新上檔").a());
            }
        });

        ImageButton imgBut = (ImageButton) view.findViewById(R.id.top);
        imgBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Position 0 is the first header, so this scrolls to the very top of the list.
                dealList.setSelection(0);
            }
        });
        dealList.setOnScrollListener(new ScrollToTopListener(imgBut));

		return view;
	}

    @Override
    public void onResume() {
        super.onResume();
        // The header section follows the fragment's resume and pause.
        channelGateway.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        channelGateway.pause();
    }

    @Override
    public void onDestroyView() {

        // Listeners are detached first so that late header or presenter callbacks do not reach
        // this fragment after its fields are cleared below.
        channelGateway.removeListener(this);
        dealsPresenter.removeView(this);

        if (adapter != null) {
            adapter.clear();
        }

        channelGateway.release();
        channelGateway = null;
        dealList = null;
        super.onDestroyView();
    }

    private void addGatewayHeader(LayoutInflater inflater, ListView listView) {

        // Any exception while building this header is ignored, so the remaining headers are still
        // added.
        try{
            View headerView = inflater.inflate(R.layout.home_header_channel_gateway, listView, false);

            listView.addHeaderView(headerView, null, false);

            headerView.findViewById(R.id.home_in_store).setOnClickListener(channelClickListener);
            headerView.findViewById(R.id.home_spa).setOnClickListener(channelClickListener);
            headerView.findViewById(R.id.home_travel).setOnClickListener(channelClickListener);
            headerView.findViewById(R.id.home_delivery).setOnClickListener(channelClickListener);
            headerView.findViewById(R.id.home_family_mart).setOnClickListener(channelClickListener);
            headerView.findViewById(R.id.home_coupon).setOnClickListener(channelClickListener);
            headerView.findViewById(R.id.home_rfcard).setOnClickListener(channelClickListener);

            // Below API level 11 the RF card box is hidden, though its click listener has already
            // been attached.
            if (Build.VERSION.SDK_INT < 11) {
            	View rfCardView = headerView.findViewById(R.id.home_rfcardBox);
            	rfCardView.setVisibility(View.GONE);
            }
        }catch(Exception ex){}
    }

    private void addChannelHeader(LayoutInflater inflater, ListView listView) {

        // 加入頻道
        channelGateway = new DealListHeader();
        View headerView = channelGateway.createView(inflater, listView);
        listView.addHeaderView(headerView, null, false);
        // The listener is set after the header view is created and added.
        channelGateway.setListener(this);
    }

    private void addDealsTitleHeader(LayoutInflater inflater, ListView listView) {

        // 加入序列標題的視圖
        View headerView = inflater.inflate(R.layout.home_header_new_deals_title, listView, false);
        listView.addHeaderView(headerView, null, false);

        // 讀取序列
        dealsPresenter = new DealsPresenterImpl(this);
        dealsPresenter.setView(this);
        dealsPresenter.loadDeals();
    }

    @Override
    public void showDeals(List<ProductDTO> deals) {

        // Results that arrive while the fragment is hidden are dropped before dealLoader is
        // updated.
        if (!isVisible()) return;

        // Create an adapter
        adapter = new DealListAdapter(getActivity(), Config.ListDisplayMode.Small, deals);

        if (dealList != null) {
            dealList.setAdapter(adapter);
        }

        // 隱藏讀取中
        dealLoader.onFirstPageDone();
        // Stops the spinner only if the next-page side has also reported; otherwise
        // onNextPageLoaded or onNextPageFailed stops it later.
        if (dealLoader.isRefreshDone()) {
            stopRefresh();
        }

        hideInformation(BaseActivity.InformationType.RpcFailed);
    }

    // Deals 讀取失敗
    @Override
    public void onDealsLoadFailed() {

        // 顯示讀取失敗
        showInformation(BaseActivity.InformationType.RpcFailed);
        // A failure counts as the first page being done, so the spinner can still stop.
        dealLoader.onFirstPageDone();
        if (dealLoader.isRefreshDone()) {
            stopRefresh();
        }
    }

    /// 設定 refresh ui
    private void setupRefresh() {

        PullToRefreshLayout mPullToRefreshLayout= (PullToRefreshLayout) findView(R.id.refresh);

        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(mPullToRefreshLayout);

        dealLoader = new DealLoadState();
        // Starts the state fresh for the initial load, in the same way as each pull-to-refresh.
        dealLoader.reset();

        // Shown for the initial load started in addDealsTitleHeader.
        mPullToRefreshLayout.setRefreshing(true);
    }

    @Override
    public void onRefreshStarted(View view) {

        // 重設載入狀態
        dealLoader.reset();
        ((PullToRefreshLayout) findView(R.id.refresh)).setRefreshing(true);

        // 刷新 headers
        channelGateway.refresh();

        // A refresh reloads both the header section and the deal list.
        dealsPresenter.loadDeals();
    }

    private void stopRefresh() {
        ((PullToRefreshLayout) findView(R.id.refresh)).setRefreshComplete();
        // Clears the stored state once the spinner is stopped, ready for the next refresh.
        dealLoader.clearRefreshState();
    }

    @Override
    public void onNextPageLoaded() {

        if (!isVisible()) {
            return;
        }

        // 設定下頁載入狀態
        dealLoader.onNextPageDone();
        if (dealLoader.isRefreshDone()) {
            stopRefresh();
        }
    }

    @Override
    public void onNextPageFailed() {

        // 設定下頁載入狀態
        dealLoader.onNextPageDone();
        if (dealLoader.isRefreshDone()) {
            stopRefresh();
        }
    }

    @Override
    public void onChannelSelected(DealErrorInfo errorInfo) {

        // Forwarded only when a host listener is attached.
        if ( listener != null )
            listener.onChannelSelected(errorInfo);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.home_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Items other than these two change nothing and go straight to the base handler.
        switch (item.getItemId()) {

            case R.id.action_search:
                startActivity(new Intent(getActivity(), SearchActivity.class));
                break;
            case R.id.action_qrscanner:
                startActivity(new Intent(getActivity(), QRScannerActivity.class));
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
