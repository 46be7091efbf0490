/*
 * Shows a filtered, sorted list of card groups, with a header pager of group thumbnails and
 * pull-to-refresh. Nothing loads until applyFilter stores a filter copy. After that, refresh and
 * pull-to-refresh ask the presenter for groups. The presenter reports back through onGroupsLoaded,
 * which sorts the groups and hands them to showList, through onGroupsReceived for the pager, or
 * through onLoadFailed and onError. savedPosition and bitmapCache outlive each adapter, so the
 * scroll position and decoded thumbnails carry over when showList swaps in a new adapter.
 */
package com.cysario.fly.deal.rfcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity.InformationType;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.app.utility.LocationUtility.LocationPolicy;
import com.cysario.fly.deal.OnScrollStateListener;
import com.cysario.fly.deal.ScrollToTopListener;
import com.cysario.fly.deal.filter.FilterSelections;
import com.cysario.fly.deal.filter.model.RFCardChannel;
import com.cysario.fly.deal.receive.ReceiveAvtivity;
import com.cysario.fly.deal.rfcard.model.RFCardGroupDTO;
import com.cysario.fly.deal.rfcard.model.RFCardGroupView;
import com.cysario.fly.deal.rfcard.model.RFCardPresenter;
import com.cysario.fly.deal.rfcard.model.RFCardPresenterImpl;
import com.cysario.fly.deal.rfcard.model.RFCardResultListener;
import com.cysario.fly.myrfcard.MyRFCardInfoActivity;
import com.teldebex.e7plife.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class RFCardsFragment extends BaseFragment implements RFCardResultListener, RFCardGroupView,
	OnRefreshListener {

    private RFCardPresenter presenter;
    ListView listView;
    private PullToRefreshLayout refreshLayout;
    private ViewPager viewPager;
    private RFCardPagerAdapter pagerAdapter;
    private LayoutInflater layoutInflater;
    List<RFCardGroupDTO> groups;
    /**
     * Set from the first visible row when a row is tapped, and reset to 0 by the top button.
     * showList reapplies it only while it is below the new list size.
     */
    int savedPosition = 0; // save to scroll back to the position when user go back from detail page to list page

    FilterSelections filterSelections = null;
    /**
     * Shared by every adapter that showList creates, so thumbnails survive list rebuilds.
     * applyFilter clears it because a new filter means new groups.
     */
    SparseArray<SoftReference<Bitmap>> bitmapCache = new SparseArray<SoftReference<Bitmap>>();
    /**
     * Stays null when the host activity does not implement ListCallback, and the map menu item
     * then does nothing.
     */
    ListCallback callback; // container activity callback

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	if (activity instanceof ListCallback) {
	    callback = (ListCallback) activity;
	}
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle savedInstance) {
	this.layoutInflater = layoutInflater;
	View parentView = layoutInflater.inflate(R.layout.coupon_fragment, parent, false);
	setRootView(parentView);

	listView = (ListView) parentView.findViewById(R.id.lvCoupons);
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    @Override
	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter from parent includes the header, so getItem maps position past the pager
		// header. The header was added as not selectable, so taps on it do not arrive here.
		Object object = parent.getAdapter().getItem(position);

		RFCardGroupDTO selectedGroup = (RFCardGroupDTO) object;
		savedPosition = listView.getFirstVisiblePosition();
		listView.setSelection(savedPosition);
		// A group the user already holds opens that card by its user card id. Otherwise the
		// receive screen opens for the group with an empty referee id.
		if (selectedGroup.hasCard()) {
		    Intent intent = new Intent(getActivity(), MyRFCardInfoActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putInt("userCardId", selectedGroup.getUserCardId());
		    intent.putExtras(bundle);
		    startActivity(intent);
		} else {
		    Intent intent = new Intent(getActivity(), ReceiveAvtivity.class);
		    intent.putExtra("GroupId", selectedGroup.getGroupId());
		    intent.putExtra("RefereeId", "");
		    startActivity(intent);
		}
	    }
	});

	// The presenter reports back to this fragment both as the group view and as the result
	// listener. The calls arrive in onGroupsLoaded, onLoadFailed, onGroupsReceived and onError.
	presenter = new RFCardPresenterImpl(this);
	presenter.setGroupView(this);
	presenter.setResultListener(this);

	// Set up the PullToRefreshLayout
	refreshLayout = (PullToRefreshLayout) parentView.findViewById(R.id.coupons_refresh);
	ActionBarPullToRefresh.from(getActivity())
		.allChildrenArePullable().listener(this)
		.setup(refreshLayout);

	ImageButton topButton = (ImageButton) parentView.findViewById(R.id.top);
	topButton.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		savedPosition = 0;
		listView.setSelection(0);
	    }
	});

	OnScrollStateListener scrollListener = new OnScrollStateListener() {
	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
		// scroll state changes need no handling here
	    }
	};
	// ScrollToTopListener is given the top button, which jumps back to row 0 and clears
	// savedPosition.
	listView.setOnScrollListener(new ScrollToTopListener(topButton).setOnScrollStateListener(scrollListener));
	View viewPagerView = layoutInflater.inflate(R.layout.rfcards_fragment_ka_cards_view_pager, listView, false);
	// Added after the scroll listener and before any adapter is set. Because of the header,
	// getAdapter later returns a HeaderViewListAdapter, which onDestroyView unwraps.
	listView.addHeaderView(viewPagerView, listView, false);

	// ViewPager and associated logic
	viewPager = (ViewPager) viewPagerView.findViewById(R.id.view_pager_ka_cards);

	setHasOptionsMenu(true);
	return parentView;
    }

    @Override
    public void onResume() {
	super.onResume();
	// Reloads on every return to the screen, for example after the detail activity, so card
	// ownership shown in the list is current.
	refresh();
	presenter.resume();
    }

    @Override
    public void onPause() {
	super.onPause();
    }

    public void applyFilter(FilterSelections fs) {
	// Keeps its own copy, so later changes to the caller's selections do not affect reloads until
	// applyFilter is called again.
	filterSelections = new FilterSelections(fs);
	bitmapCache.clear();
	refresh();
    }

    public void refresh() {

	// Does nothing before the first applyFilter, so resuming an unfiltered fragment shows no
	// spinner and sends no request.
	if (filterSelections != null) {
	    refreshLayout.setRefreshing(true);
	    presenter.loadGroups(filterSelections);
	}
    }

    @Override
    public void onDestroyView() {
	// Stops the spinner, cancels pending loads and detaches from the presenter before the list
	// goes away. The adapter is then released, and listView is nulled so a late showList skips the
	// list.
	if (refreshLayout.isRefreshing()) {
	    refreshLayout.setRefreshComplete();
	}

	presenter.cancel();
	presenter.unregister(this);
	if (listView.getAdapter() != null) {
	    ListAdapter adapter = listView.getAdapter();
	    RFCardGroupAdapter rfca;
	    // The header view makes the list wrap the adapter, and the wrapped one is what showList
	    // set.
	    if (adapter instanceof HeaderViewListAdapter) {
		rfca = (RFCardGroupAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();

	    } else {
		rfca = (RFCardGroupAdapter) adapter;
	    }
	    rfca.release();
	}
	listView = null;
	super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	inflater.inflate(R.menu.rfcards_action, menu);

	if (menu != null) {
	    MenuItem menuItem = menu.findItem(R.id.action_rfcards_line);
	    // The list item is hidden because this screen already is the list. The map item asks the
	    // host to switch views.
	    menuItem.setVisible(false);
	    menuItem = menu.findItem(R.id.action_rfcards_map);
	    menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menuItem) {
		    if (callback != null) {
			callback.showRFCardMap();
		    }
		    return true;
		}
	    });
	}
    }

    /**
     * Static class/factory method to create a new instance of this fragment.
     * 
     * @return A new instance of fragment RFCardsFragment.
     */
    public static RFCardsFragment newInstance() {
	return new RFCardsFragment();
    }

    // Receive the filtered list of groups and apply sorting
    @Override
    public void onGroupsLoaded(List<RFCardGroupDTO> groups) {
	// Results that arrive while the fragment is hidden are dropped and not stored. The next
	// refresh loads them again.
	if (this.isVisible()) {
	    this.groups = groups;
	    sortGroups();
	}
    }

    @Override
    public void onLoadFailed() {
	refreshLayout.setRefreshComplete();
	showInformation(InformationType.RpcFailed);
	// Passing false keeps the list shown rather than the empty view, next to the failure message.
	showEmptyState(false);
    }

    @Override
    public void onGroupsReceived(List<RFCardGroupDTO> groups) {
	populatePager(groups);
    }

    @Override
    public void onError(String errorMessage) {
	if (errorMessage != null && !errorMessage.isEmpty()) {
	    FlyApp.showToast(errorMessage);
	}
	// An error always hides the pager, even when the message is null or empty and no toast is
	// shown.
	viewPager.setVisibility(View.GONE);
    }

    private void populatePager(List<RFCardGroupDTO> groups) {
	if (groups == null || groups.size() == 0) {
	    viewPager.setVisibility(View.GONE);
	} else {

	    // collect thumbnail paths and group ids for the pager adapter
	    ArrayList<String> urls = new ArrayList<String>();
	    ArrayList<Integer> ids = new ArrayList<Integer>();
	    for (RFCardGroupDTO group : groups) {
		String sellerFullCardThumbnailPath = group.getSellerFullCardThumbnailPath();
		urls.add(sellerFullCardThumbnailPath);
		ids.add(Integer.valueOf(group.getGroupId()));
	    }

	    // Pad with blank items to fill the last page
	    if (urls.size() % 6 != 0) {
		if (urls.size() > 3) {
		    int notEnoughCards = 6 - (urls.size() % 6);
		    for (int i = 0; i < notEnoughCards; i++) {
			urls.add("");
		    }
		} else if (urls.size() < 3) {
		    int notEnoughCards = 3 - (urls.size() % 3);
		    for (int i = 0; i < notEnoughCards; i++) {
			urls.add("");
		    }
		}
	    }

	    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
	    // Banner height is 1/10 of the screen for up to 3 cards, otherwise 1/5
	    float factor = urls.size() <= 3 ? 10.0F : 5.0F;
	    params.height = (int) (getResources().getDisplayMetrics().heightPixels / factor);
	    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;

	    pagerAdapter = new RFCardPagerAdapter(getActivity(), urls, ids);
	    viewPager.setAdapter(pagerAdapter);
	    viewPager.setCurrentItem(0);
	}
    }

    private void showEmptyState(boolean isEmpty) {
	// Does nothing if either view cannot be found in the root view.
	View emptyView = findView(R.id.empty_view);
	View listContainerView = findView(R.id.lvCoupons);
	if (emptyView != null && listContainerView != null) {
	    if (isEmpty) {
		emptyView.setVisibility(View.VISIBLE);
		listContainerView.setVisibility(View.GONE);
	    } else {
		emptyView.setVisibility(View.GONE);
		listContainerView.setVisibility(View.VISIBLE);
	    }
	}
    }

    @Override
    public void onRefreshStarted(View view) {
	// Without a filter there is nothing to load, so the pull gesture ends at once. Otherwise the
	// spinner is ended by showList or onLoadFailed.
	if (filterSelections == null) {
	    refreshLayout.setRefreshComplete();
	} else {
	    presenter.loadGroups(filterSelections);
	}
    }

    public void sortGroups() {
	// Each branch sorts the shared groups list in place and then calls showList. Nearest must
	// first wait for a location, so its list appears only in the callback. Any other sort id,
	// including Newest, uses NewestComparator.
	if (filterSelections.getSortId().equals(RFCardChannel.RFCardSortingEnum.Hottest.getId())) {
	    Collections.sort(groups, new HottestComparator(this));
	    showList(groups);
	} else if (filterSelections.getSortId().equals(RFCardChannel.RFCardSortingEnum.Nearest.getId())) {
	    LocationUtility.requestLocation(this.getActivity(), LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
		@Override
		public void onLocationResult(Location location) {
		    for (RFCardGroupDTO group : groups) {
			// Each group records its nearest store to the current location before
			// NearestComparator orders them.
			group.recordNearestStore(location.getLatitude(), location.getLongitude());
		    }
		    Collections.sort(groups, new NearestComparator(RFCardsFragment.this));
		    showList(groups);
		}
	    });
	} else if (filterSelections.getSortId().equals(RFCardChannel.RFCardSortingEnum.Newest.getId())) {
	    Collections.sort(groups, new NewestComparator(this));
	    showList(groups);
	} else {
	    Collections.sort(groups, new NewestComparator(this));
	    showList(groups);
	}
    }

    public void showList(List<RFCardGroupDTO> groups) {
	// A new adapter is built on every call, so the list always reflects the groups passed in. The
	// old adapter is not released here.
	RFCardGroupAdapter adapter = new RFCardGroupAdapter(getActivity(), groups);

	// Share the bitmap cache with the new adapter
	adapter.setBitmapCache(bitmapCache);

	if (listView != null) {
	    listView.setAdapter(adapter);
	    // savedPosition is reapplied only when it still lies in the new list. After a filter
	    // shrinks the list to 5 rows, a saved 8 is ignored.
	    if (groups.size() > 0 && savedPosition < groups.size()) {
		listView.setSelection(savedPosition);
	    }

	    showEmptyState(groups.size() == 0);
	}
	// Runs even when listView is null, so the spinner and the failure message are always cleared
	// on success.
	refreshLayout.setRefreshComplete();
	hideInformation(InformationType.RpcFailed);
    }
}
