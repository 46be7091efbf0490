/*
 * Shows one channel's product list in a RecyclerView, with a curation banner header, and acts as
 * the view half of a presenter pair. onCreate builds a ChannelPresenterImpl from the channel
 * stored in the arguments, and onCreateView builds the adapter and the header. Scrolling near the
 * end, filter changes and item clicks call into the presenter. The presenter answers through the
 * ChannelView3 callbacks, which update the adapter's products and footer. Channel, filter and
 * position are kept in the fragment arguments, so newInstance, saveFilter and setPosition must
 * write them before the readers run.
 */
package com.cysario.fly.deal.channel;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.app.utility.TempDataStore;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.channel.widget.FabScrollListener;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.home.EventInfoListActivity;
import com.cysario.fly.home.widget.BannerView;
import com.cysario.fly.home.widget.ProductAdapter;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.reflect.TypeToken;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ChannelFragment2 extends ProgressFragment
    implements ChannelView3
{

	/**
	 * Needs curationHeaderView to be inflated already, because the banner is looked up inside it.
	 * Any earlier banner has its auto scroll stopped and is dropped before the new one is taken,
	 * so an old banner does not keep scrolling.
	 */
	private void initBannerView() {
		if(bannerView != null){
			bannerView.stopAutoScroll();
			bannerView = null;
		}
		bannerView = (BannerView) curationHeaderView.findViewById(R.id.banner_view);

		LogUtils.logAndRecordMessage("initBannerView "+bannerView);

		bannerView.setBannerListener(new BannerView.BannerActionListener() {
			@Override
			public void onAttached() {

			}

			@Override
			public void onBannerClick(final EventInfoDTO bannerData, final int pos) {
				// Skips the click when the banner has no data or the host activity is closing, so
				// no activity is started from a finishing one.
				if (bannerData != null && !getActivity().isFinishing()){

					  Intent intent = new Intent(getActivity(), EventTabActivity.class);
					  intent.putExtra("Event_eventId_arg", bannerData.getEventId());
					  intent.putExtra("Event_event_type", bannerData.getType());

					  startActivity(intent);
				}
			}

			@Override
			public void onShowAllClick() {
				Intent intent = new Intent(getActivity(), EventInfoListActivity.class);
				intent.putExtra("ShowFromChannel", 0);
				startActivity(intent);
			}

		});
	}

	/**
	 * Channel and filter go into the arguments as Serializable values, and position goes there
	 * through setPosition. getFilterSelections, getPosition, onCreate and onActivityCreated later
	 * read them back from the arguments.
	 */
	public static ChannelFragment2 newInstance(final ChannelEnum channel, final FilterSelections filter, final int position, final int pageTheme)
	{
		ChannelFragment2 fragment = new ChannelFragment2();
		fragment.setPageTheme(pageTheme);
		fragment.getArguments().putSerializable("channel", channel);
		fragment.getArguments().putSerializable("filter", filter);
		fragment.setPosition(position);

		return fragment;
	}

	/**
	 * Default until onCreate and onActivityCreated replace it with the channel stored in the
	 * arguments.
	 */
	private ChannelEnum channel = ChannelEnum.InStore;
	/**
	 * Returns the filter from newInstance or from the last saveFilter call, so loadMore always
	 * pages with the latest filter set by onFilterChanged.
	 */
	private FilterSelections getFilterSelections()
	{
		return (FilterSelections) getArguments()
		   .getSerializable("filter");
	}

	private ChannelPresenter presenter;
	private RecyclerView recyclerView;
	private ProductAdapter dealAdapter;
	private FabScrollListener scrollListener = new FabScrollListener()
	{

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy)
		{
			super.onScrolled(recyclerView, dx, dy);
			// Tells the host only about downward scrolls (dy > 0), and only when the host
			// implements ChannelFilterView.
			if (getActivity() instanceof ChannelFilterView)
			{
				if (dy > 0)
				{
					((ChannelFilterView) getActivity())
					   .onListScrolledDown();

				}
			}
		}

		@Override
		protected boolean hasFooter()
		{
			return true;
		}

		@Override
		protected boolean hasHeader()
		{
			return true;
		}

		@Override
		public void onLoadMore(int totalItemsCount)
		{
			try
			{
				// The isAdded check stops paging requests from a fragment that is no longer
				// attached. Exceptions are only logged, so the scroll itself never fails.
				if (isAdded())
					presenter.loadMore( getFilterSelections());
			} catch (Exception e)
			{
				LogUtils.logException(e);
			}
		}

		@Override
		public int getThreshold()
		{
			return 2;
		}
	};

	private FloatingActionButton floatingButton;
	private View curationHeaderView;
	private BannerView bannerView;

	private ProductAdapter.OnItemClickListener dealClickListener = new ProductAdapter.OnItemClickListener()
	{
		@Override
		public void onItemClick(final View view, final int posInList)
		{
			try
			{
				// posInList is the raw adapter position. A null product is logged together with
				// the item count and the click is ignored.
				final ProductDTO product = dealAdapter.getItem(posInList);
				if (product == null)
				{
					LogUtils.logAndRecordMessage("product==null, pos=[" +
					   posInList + "], counter=[" +
					   dealAdapter.getItemCount() + "]");
					return;
				}
				presenter.onClickDeal(product);

				// -------轉出統計
				try {
					// 取得 ListItem 的真正 Position
					int channelPos = posInList ;
					// Converts the adapter position to a list index for tracking. With a header, a
					// click at position 3 is sent as 2.
					if (dealAdapter.hasHeader()) {
						channelPos = channelPos - 1;
					}
					AnalyticsTracker.sendEventWithParam(
						channel.getTrackingCat(),
						"點擊檔次",
						"label",
						String.valueOf(channelPos)
					);
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				// -------轉出統計--

			} catch (Exception e)
			{
				LogUtils.logException(e);
			}
		}
	};

	private ProductAdapter.OnCurationClickListener curationClickListener = new ProductAdapter.OnCurationClickListener() {
		@Override
		public void onCurationClick(List<EventInfoDTO> curationData, int position) {
			Intent intent = new Intent(getActivity(), EventTabActivity.class);
			Bundle args = new Bundle();
			// Copied into an ArrayList because putSerializable needs a Serializable value and the
			// List interface is not one.
			ArrayList<EventInfoDTO> list = new ArrayList<EventInfoDTO>();
			list.addAll(curationData);
			args.putSerializable("CurationList_arg", list);
			args.putInt("CurationList_Position_arg", position);
			intent.putExtras(args);

			startActivity(intent);

			// ------- 轉出總數統計 -------
			try {
				AnalyticsTracker.sendEventWithParam(
					channel.getTrackingCat(),
					"點擊穿插策展",
					"label",
					String.valueOf(position)
				);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			// ------- 轉出總數統計 -------
		}
	};

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		final LayoutInflater mThemeInflater = createThemedInflater(getActivity(), getPageTheme());
		final View rootView = mThemeInflater.inflate(R.layout.simple_recyclerview, container, false);
		setRootView(rootView);

		try
		{
			// All setup is inside one try block, so a failure is logged and the root view is still
			// returned, possibly without an adapter. The display mode depends on the channel set
			// in onCreate, with Large for Piin and Small otherwise.
			recyclerView = (RecyclerView) findCachedView(R.id.rvDeals);
			recyclerView.setLayoutManager(new LinearLayoutManager (getActivity()));
			recyclerView.addOnScrollListener(scrollListener);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			dealAdapter = new ProductAdapter(
				getActivity(),
				this.channel == ChannelEnum.Piin ? Config.ListDisplayMode.Large : Config.ListDisplayMode.Small,
				null,
				getPageTheme());

			dealAdapter.setItemClickListener(dealClickListener);
			dealAdapter.setCurationClickListener(curationClickListener);
			curationHeaderView = mThemeInflater.inflate(R.layout.curation_head_inster_layout, container, false);
			// 設置圖片長寬比例
			RelativeLayout relativeLayout = (RelativeLayout)curationHeaderView.findViewById(R.id.rl_curation_inster);
			LinearLayout.LayoutParams relativeParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
			);

			DisplayMetrics display = getResources().getDisplayMetrics();
			int width = display.widthPixels;
			// Keeps the header at half the screen width. For example, 1080 px wide gives (1080 /
			// 640) * 320 = 540 px high.
			int height = (int)(((float)width / 640.0f) * 320.0f);
			relativeParams.height = height;
			relativeParams.setMargins(0, (int) SystemUtility.dipToPixels(16.0f,getContext()),0,0);
			relativeLayout.setLayoutParams(relativeParams);

			// 隱藏計數文字
			((TextView)curationHeaderView.findViewById(R.id.txt_curation_inster_count)).setVisibility(View.GONE);

			curationHeaderView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getActivity(), EventTabActivity.class);
					ArrayList<EventInfoDTO> showData = new ArrayList<>();
					// 只保留有 Banner 圖的策展
					for (EventInfoDTO eventInfo : getCurationList()) {
						if (!FlyTextUtils.isNullOrEmpty(eventInfo.getBannerImageUrl())) {
							showData.add(eventInfo);
						}
					}
					// If no curation entry has a banner image, the click does nothing. This also
					// avoids the modulo by zero below.
					if (showData.size() <= 0) {
						// 代表沒有任何可用的 Banner Image
						return;
					}
					Bundle args = new Bundle();
					// Wraps the fragment position into the banner list. For example, position 5
					// with 3 banners opens index 2.
					args.putInt("CurationList_Position_arg", getPosition() % showData.size());
					args.putSerializable("CurationList_arg", showData);
					intent.putExtras(args);

					startActivity(intent);
				}
			});
			// Must follow the header inflation, because initBannerView searches inside
			// curationHeaderView. The header is attached and filled before setAdapter, so the
			// adapter starts with it in place.
			initBannerView();
			dealAdapter.setHeaderTopView(curationHeaderView);
			updateCuration(position);
			recyclerView.setAdapter(dealAdapter);

		} catch (Exception e)
		{
			LogUtils.logException(e);
		}

		return rootView;
	}


	/**
	 * Holds the last value given to updateCuration. setPosition and getPosition work with the
	 * arguments, not with this field.
	 */
	private int position = 0;
	public void setPosition(int position) {
		try {
			getArguments().putSerializable("position", position);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}


	@Override
	public void onDestroyView()
	{
		// Has the presenter cancel its pending request and loader task, so a reply arriving after
		// the view is gone is not delivered to it.
		presenter.onComplete();

		super.onDestroyView();
	}

	@Override
	public void onNoMoreData()
	{
		try
		{
			if (isAdded())
			{
				// The end-of-list footer also clears any earlier failure notice, so the list ends
				// cleanly after a retry succeeds.
				dealAdapter.setFooterText(getString(R.string.list_footer_end));
				dealAdapter.notifyDataSetChanged();
				hideInformation(FlyBaseActivity.InformationType.RpcFailed);
			}
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	@Override
	public void onPause() {
		// onPause and onStop both stop the banner, and onResume restarts it, so the banner only
		// scrolls while the fragment is resumed.
		if(bannerView != null){
			bannerView.stopAutoScroll();
		}

		super.onPause();
	}

	@Override
	public void hideLoading()
	{
		try
		{
			// Called by the presenter when a reply holds no deals, or when a load fails.
			dealAdapter.setFooterEmpty(true);
			dealAdapter.notifyDataSetChanged();
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	@Override
	public void onStop()
	{
		if(bannerView != null){
			bannerView.stopAutoScroll();
		}
		super.onStop();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(bannerView != null){
			bannerView.startAutoScroll();
		}
	}

	@Override
	public void openProductDetailOrSoldOut(UUID productId, boolean soldOut)
	{
		try
		{
			// A sold-out product only shows a toast. Otherwise the product id is passed as a
			// string under "bid".
			if (soldOut) {
				FlyApp.showToast("此檔次已被鎖定");
			} else {
				final Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
				intent.putExtra("bid", productId.toString());
				startActivity(intent);
			}
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}


	@Override
	public void onLoadFailed()
	{
		try
		{
			// showLoading and onNoMoreData hide this notice again.
			showInformation(FlyBaseActivity.InformationType.RpcFailed);
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	// CurationList Data Handle
	public void refreshCuration() {
		try {
			// Splits the stored curation list two ways. Entries with a banner image feed the
			// header banner. Entries with a non-zero type and a content image go to the adapter as
			// in-list events. One entry can land in both lists, in one, or in neither.
			List<EventInfoDTO> curationData = getCurationList();
			List<EventInfoDTO> showData = new ArrayList<>();
			List<EventInfoDTO> tabData = new ArrayList<>();
			for (EventInfoDTO eventInfo : curationData) {
				if (!FlyTextUtils.isNullOrEmpty(eventInfo.getBannerImageUrl())) {
					showData.add(eventInfo);
				}
				if (eventInfo.getType() != 0 && !FlyTextUtils.isNullOrEmpty(eventInfo.getContentImageUrl())) {
					tabData.add(eventInfo);
				}
			}

			// The header is hidden when no entry has a banner image, even if tab entries exist.
			if ( showData.isEmpty() ) {
				curationHeaderView.setVisibility(View.GONE);
			} else {
				curationHeaderView.setVisibility(View.VISIBLE);
				bannerView.setBannersData(showData, 0);
			}
			if ( tabData.isEmpty() ) {
				dealAdapter.setEvents(null);
			} else {
				dealAdapter.setEvents(tabData);
				// The offset comes from the arguments through getPosition, not from the position
				// field.
				dealAdapter.setCurationOffset(getPosition());
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showLoading()
	{
		try
		{
			if (isAdded())
			{
				// Clears any failure notice, so a retry after onLoadFailed shows only the loading
				// footer.
				dealAdapter.setFooterText(getString(R.string.list_footer_still_Loading));
				dealAdapter.notifyDataSetChanged();

				hideInformation(FlyBaseActivity.InformationType.RpcFailed);
			}
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	@Override
	public void onDataLoaded(final List<ProductDTO> deals)
	{
		try
		{

			// The presenter passes its whole accumulated list each time, so setProducts replaces
			// the shown list rather than appending to it. An empty or null list only switches the
			// footer to empty.
			if (FlyTextUtils.isListEmpty(deals))
			{
				dealAdapter.setFooterEmpty(true);
			}
			else
			{
				dealAdapter.setFooterEmpty(false);
				dealAdapter.setProducts(deals);
			}
			dealAdapter.notifyDataSetChanged();

			// 轉出檔次相關資料
			AnalyticsTracker.sendCriteoCart(deals);

		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}


	public List<EventInfoDTO> getCurationList() {
		try {
			// Reads the "curationData" entry through a Gson TypeToken. When it is missing or fails
			// to read, an empty list is returned, so callers never receive null.
			List<EventInfoDTO> curationList = (List<EventInfoDTO>) TempDataStore.getTempData("curationData", new TypeToken<List<EventInfoDTO>>() {
			}.getType());
			if (curationList == null) {
				return new ArrayList<EventInfoDTO>();
			}
			return curationList;
		} catch (Exception e) {
			LogUtils.logException(e);
			return new ArrayList<EventInfoDTO>();
		}
	}

	public int getPosition() {
		// getInt returns 0 when no position was stored.
		return getArguments().getInt("position");
	}

	@Override
	public void openProductDetail(final UUID productId)
	{
		try
		{

			final Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
			intent.putExtra("bid", productId.toString());
			startActivity(intent);
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reads the channel from the arguments again, in case onCreate failed before setting it.
		channel = (ChannelEnum) getArguments()
			.getSerializable("channel");
		LogUtils.logAndRecordMessage("channel:  " + channel);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{

			channel = (ChannelEnum) getArguments()
				.getSerializable("channel");
			// The presenter must exist before onCreateView, scrolling or onDestroyView use it. If
			// this throws, presenter stays null and later calls only reach the catch blocks.
			presenter = new ChannelPresenterImpl(this, channel, ModelFactory.createChannelModel());

		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	public void onFilterChanged(FilterSelections filter, int position)
	{
		try
		{


			// The filter is stored first, so later loadMore calls page with it.
			saveFilter(filter);

			if(dealAdapter!=null) {
				dealAdapter.setProducts(null);
				dealAdapter.notifyDataSetChanged();
			}

			// reset must come before loadPage. For example, after an earlier empty result
			// totalCount is 0, and without reset loadPage(filter, 0) would see 0 < 0 as false and
			// load nothing.
			presenter.reset();
			presenter.loadPage(filter, 0);

		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	/**
	 * Stores pos in the field before refreshing the curation. An empty curation list hides the
	 * header without touching the adapter's events.
	 */
	public void updateCuration(int pos) {
		try {
			position = pos;
			List<EventInfoDTO> curationList = getCurationList();

			if (curationList != null && curationList.size() > 0) {
				refreshCuration();
			} else {
				curationHeaderView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}


	public void saveFilter(FilterSelections filter)
	{
		try
		{
			getArguments().putSerializable("filter", filter);
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}

	public void setFloatingButton(FloatingActionButton floatingButton)
	{
		try
		{
			this.floatingButton = floatingButton;
			// The floating button is handed to the scroll listener, which works with it as the
			// list scrolls.
			scrollListener.setFab(this.floatingButton);
		} catch (Exception e)
		{
			LogUtils.logException(e);
		}
	}
}
