/*
 * Loads one product by its id and shows it as a tabbed, pageable screen with a purchase and
 * favorite footer. onCreateView reads the "bid" argument, starts the pull-to-refresh spinner and
 * asks a DealListController to load the product; the controller answers through onProductLoaded or
 * onLoadFailed, and the first of these calls showProduct. The host activity must implement
 * ProductActionListener: favorite and buy taps are forwarded to it, and it reports favorite
 * results back through setFavoriteState or updateFavoriteState. The share menu item uses a
 * ShareHelper created in onCreateOptionsMenu, which onShare and onActivityResult also call.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.DealListController;
import com.cysario.fly.deal.product.ProductLoadCallback;
import com.cysario.fly.utility.ShareHelper;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ProductFragment extends BaseFragment implements
		ProductLoadCallback, OnRefreshListener
{

	/**
	 * Page title passed to the DealListController constructor together with this fragment.
	 */
	private String pageTitle = "商品購買頁";
	ViewPager pager = null;
	ProductActionListener listener;
	ProductDetailDTO product;
	/**
	 * Holds only the tabs shown for the current product, in display order, so a view's position
	 * here equals its pager page index.
	 */
	private ArrayList<View> tabViews = new ArrayList<View>();
	/**
	 * Parsed from the "bid" argument and sent to the host with favorite add and remove requests;
	 * stays null when there is no such argument.
	 */
	UUID bid;
	private View tabRow;
	private View footerView;
	private DealListController presenter;
	ShareHelper shareHelper;

	/**
	 * Given to ShareHelper as the click listener for its share targets; the clicked view's id is
	 * passed to onShare.
	 */
	View.OnClickListener tabClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			onShare(v.getId());
		}

	};

	public ProductFragment() 
	{
		
	}

	/**
	 * 另外一種建立 Instance 的方法.
	 * 
	 * @param bid
	 */
	public static ProductFragment newInstance(final String bid)
	{
		final ProductFragment fragment = new ProductFragment();

		final Bundle args = new Bundle();
		args.putString("bid", bid);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);

		// Throws ClassCastException if the host activity does not implement ProductActionListener.
		listener = (ProductActionListener) activity;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		final View root = inflater.inflate(R.layout.product_fragment, container,
				false);
		setRootView(root);

		final PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findView(R.id.product_content_progress);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this)
				.setup(mPullToRefreshLayout);

		// The spinner keeps running until onProductLoaded or onLoadFailed calls
		// setRefreshing(false).
		setRefreshing(true);

		tabRow = findView(R.id.tab_row);
		pager = (ViewPager) findView(R.id.pager);
		footerView = findView(R.id.rlv_footer);
		setHasOptionsMenu(true);

		Bundle data = getArguments();

		// Without a "bid" argument no controller is created and nothing is loaded.
		if (data.containsKey("bid"))
		{
			bid = UUID.fromString(data.getString("bid"));
			presenter = new DealListController(pageTitle, this);

			// Registering is what routes the load result back to onProductLoaded or onLoadFailed.
			presenter.registerCallback(this);
			presenter.loadProduct(data.getString("bid"));
		}
		return root;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();

		// Undoes the registration made in onCreateView; a newly created view then builds a fresh
		// controller.
		if (presenter != null)
		{
			presenter.unregisterCallback(this);
			presenter = null;
		}

		if (shareHelper != null)
		{
			shareHelper = null;
		}
	}

	@Override
	public void onRefreshStarted(final View view)
	{
	}

	/**
	 * ActionBarSherlock menu items
	 */
	@Override
	public void onCreateOptionsMenu(final android.view.Menu menu,
			final android.view.MenuInflater menuInflater)
	{
		menuInflater.inflate(R.menu.product_content_action, menu);
		// Created once and reused if the menu is rebuilt; onDestroyView drops it.
		if (shareHelper == null)
		{
			shareHelper = new ShareHelper(getActivity());
		}
		if (menu != null)
		{
			menu.findItem(R.id.action_share).setOnMenuItemClickListener(
					new MenuItem.OnMenuItemClickListener()
					{
						@Override
						public boolean onMenuItemClick(final MenuItem menuItem)
						{
							switch (menuItem.getItemId())
							{
								case R.id.action_share:
									// Share taps do nothing until a product has loaded.
									if (product != null)
									{
										shareHelper
												.setShareInfo(product.getId().toString(), product.getName(),
														product.getSubScript())
												.setAnchorView(getView())
												.setClickListener(tabClickListener).show4();
										AnalyticsTracker.sendEventNoParams("好康檔次內容", "分享");
									}
									break;
							}
							// Returns true for every item, so the click counts as handled.
							return true;
						}
					});
		}
	}

	@Override
	public void onProductLoaded(final ProductDetailDTO product)
	{
		// Results that arrive while the fragment is not visible are ignored and leave the UI
		// unchanged.
		if (!this.isVisible())
		{
			return;
		}
		this.product = product;
		showProduct(this.product);

		setRefreshing(false);
		hideInformation(BaseActivity.InformationType.RpcFailed);
	}

	@Override
	public void onLoadFailed(final Integer apiKey, final boolean isCacheData,
			final boolean requestResult)
	{
		if (!this.isVisible())
		{
			return;
		}
		setRefreshing(false);
		showInformation(BaseActivity.InformationType.RpcFailed);
	}

	private void showProduct(final ProductDetailDTO product) 
	{

		// Cleared first so that tab indexes restart at 0 on each call.
		tabViews.clear();
		// The discount tab is always added, so tabViews.get(0) below always exists. Example: with
		// an empty description but stores and an introduction present, the indexes are discount 0,
		// info 1 and right 2.
		addTab(R.id.tv_discount, true);
		addTab(R.id.tv_description, !StringUtils.isNullOrEmpty(product.getDescription()));
		addTab(R.id.tv_info, product.getStores().size() > 0);
		addTab(R.id.tv_right, !StringUtils.isNullOrEmpty(product.getIntroduction()));
		tabViews.get(0).setSelected(true);
		final ProductContentPagerAdapter adapter = new ProductContentPagerAdapter(
				getActivity().getSupportFragmentManager(), product);
		pager.setAdapter(adapter);
		// Keeps the highlighted tab in step when the user swipes between pages.
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{

			@Override
			public void onPageSelected(final int i)
			{
				selectTab(i);

			}
		});

		final ImageButton favoriteButton = (ImageButton) findView(R.id.favorite);
		final View purchaseView = findView(R.id.product_pay);
		final TextView purchaseStatusText = (TextView) findView(R.id.tv_purchase_status);

		// Sold-out is checked before the end time, so a product that is both sold out and expired
		// shows the sold-out text.
		if (this.product.isSoldOut())
		{
			purchaseView.setVisibility(View.GONE);
			favoriteButton.setVisibility(View.GONE);
			purchaseStatusText.setVisibility(View.VISIBLE);
			purchaseStatusText.setText(R.string.deal_buy_sold_out);

		} else if (Calendar.getInstance().after(this.product.getEndTime()))
		{
			purchaseView.setVisibility(View.GONE);
			favoriteButton.setVisibility(View.GONE);
			purchaseStatusText.setVisibility(View.VISIBLE);
			purchaseStatusText.setText(R.string.deal_timesup);
		} else
		{
			purchaseView.setVisibility(View.VISIBLE);
			favoriteButton.setVisibility(View.VISIBLE);
			purchaseStatusText.setVisibility(View.GONE);
			// An activated button means the product is already in the favorites.
			favoriteButton.setActivated(this.product.isCollected());
			favoriteButton.setOnClickListener(favoriteClickListener);
			purchaseView.setOnClickListener(purchaseClickListener);
		}
		tabRow.setVisibility(View.VISIBLE);
		footerView.setVisibility(View.VISIBLE);
	}

	private void selectTab(final int selectedIndex) 
	{

		// Exactly one tab ends up selected, the one at selectedIndex; an out-of-range index clears
		// them all.
		for (int i = 0; i < tabViews.size(); i++) 
		{
			tabViews.get(i).setSelected(i == selectedIndex);
		}
	}

	private View.OnClickListener favoriteClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			// The button stays disabled and the spinner runs until the host calls setFavoriteState
			// or updateFavoriteState, which enable the button again.
			setRefreshing(true);
			v.setEnabled(false);
			// Activated means the product is currently a favorite, so this tap removes it.
			if (v.isActivated())
			{
				listener.onRemoveFavorite(bid);
			} else
			{
				final String itemName = product == null ? "" : product
						.getName();
				listener.onAddFavorite(bid, itemName);
			}
			// The state is flipped at once, before the host answers. The analytics label is read
			// after the flip: a button that is now inactive logs the removal label.
			v.setActivated(!v.isActivated());
			AnalyticsTracker.sendEventNoParams("好康檔次內容", !v.isActivated() ? "取消收藏" : "收藏");
		}
	};

	private View.OnClickListener purchaseClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			if (product != null)
			{
				listener.onBuyProduct(product);
			}
		}
	};

	private void addTab(final int resourceId, final boolean show)
	{
		final View tabView = findView(resourceId);
		if (show)
		{
			tabViews.add(tabView);
			// The tag stores the tab's index in tabViews, and the click handler below turns it
			// back into a pager page.
			tabView.setTag(tabViews.size() - 1);
			tabView.setVisibility(View.VISIBLE);
			tabView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(final android.view.View view)
				{
					pager.setCurrentItem(Integer.valueOf(view.getTag() + ""));
				}
			});
		} else
		{
			tabView.setVisibility(View.GONE);
		}
	}

	public void onShare(final int viewId)
	{
		// Relies on shareHelper, which onCreateOptionsMenu creates.
		shareHelper.onShareClicked(viewId);
	}

	public void onActivityResult(final int requestCode, final int resultCode,
			final int extraCode, final Intent data)
	{
		// Passes requestCode to the same ShareHelper entry point that share-target clicks use; the
		// other arguments are unused.
		shareHelper.onShareClicked(requestCode);
	}

	private void setRefreshing(final boolean isRefreshing)
	{
		// Looks the layout up on each call, so it needs the root view set in onCreateView.
		final PullToRefreshLayout mPullToRefreshLayout = (PullToRefreshLayout) findView(R.id.product_content_progress);
		if (isRefreshing)
		{
			mPullToRefreshLayout.setRefreshing(true);
		}
		else 
		{
			mPullToRefreshLayout.setRefreshComplete();
		}
	}

	/**
	 * Notify change in favorite status
	 */
	public void setFavoriteState(final boolean isFavorite)
	{
		// Called by the host with the confirmed state. It re-enables the button that
		// favoriteClickListener disabled and sets the button to that state.
		setRefreshing(false);
		findView(R.id.favorite).setEnabled(true);
		findView(R.id.favorite).setActivated(isFavorite);
	}

	/**
	 * Updates the favorite state to the opposite of currentState
	 * 
	 * @param currentState
	 *            current favorite state
	 */
	public void updateFavoriteState(final boolean currentState)
	{
		// Sets the inverse of currentState. For example, true leaves the button inactive.
		setRefreshing(false);
		findView(R.id.favorite).setEnabled(true);
		findView(R.id.favorite).setActivated(!currentState);
	}
}
