/*
 * Shows one pager page of a channel's products in a RecyclerView, with a curation banner header on
 * top and curations inserted among the products. onCreateView builds the list, adapter, header and
 * banner. onActivityCreated then creates the presenter, which drives the adapter back through the
 * ProductListView callbacks (products, footer states, RPC error, product clicks). The scroll
 * listener asks the same presenter for further pages using the filter kept in the arguments
 * bundle. Channel, filter and position all live in that bundle, and curation data is re-read from
 * JsonCache each time it is needed.
 */
package com.cysario.fly.deal.channel;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.app.utility.JsonCache;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.curation.CurationView;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.home.EventInfoListActivity;
import com.cysario.fly.home.widget.BannerView;
import com.teldebex.e7plife.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ProductListPagerFragment extends BaseVuFragment implements ProductListView {

    /**
     * Holds the products plus an optional header, a footer, and curations inserted between
     * products, so adapter positions are not product indexes.
     */
    private com.cysario.fly.home.widget.ProductListAdapter adapter;
    private RecyclerView recyclerView;

    private ProductListPresenter presenter;
    /**
     * InStore is only a default; onCreate replaces it from the arguments. It picks the display
     * mode and the analytics category.
     */
    private ChannelEnum channel = ChannelEnum.InStore;
    private FloatingActionButton floatingButton;

    private BannerView bannerView;
    private View curationHeaderView;
    /**
     * Last value passed to updateCuration; onCreateView passes its current value, which is zero on
     * a fresh instance.
     */
    private int curationPosition = 0;

    private static final String TAG = "ProductListPagerFragment";

    /**
     * Reports downward scrolls to a ProductListHost activity and asks the presenter for the next
     * page when the base listener triggers loading.
     */
    private com.cysario.fly.deal.channel.widget.LoadMoreScrollListener loadMoreListener = new com.cysario.fly.deal.channel.widget.LoadMoreScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            // Skips the host call in any activity that is not a ProductListHost.
            if (getActivity() instanceof ProductListHost) {
                // Only positive dy, where the content moves up as the user scrolls down, is
                // reported; upward scrolls are ignored.
                if (dy > 0) {
                    ((ProductListHost)getActivity()).onListScrolledDown();
                }
            }
        }

        @Override
        public void onLoadMore(int currentPage) {
            try {
                // Skips paging once the fragment is detached, since the presenter would call back
                // into a view no longer attached. A null presenter or other failure is caught and
                // logged.
                if (isAdded()) {
                    presenter.loadNextPage(getFilterSelections());
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected boolean isLoadMoreEnabled() {
            return true;
        }

        @Override
        protected boolean isFloatingButtonEnabled() {
            return true;
        }

        @Override
        public int getVisibleThreshold() {
            return 2;
        }
    };

    private com.cysario.fly.home.widget.ProductListAdapter.OnProductClickListener itemClickListener = new com.cysario.fly.home.widget.ProductListAdapter.OnProductClickListener() {
        @Override
        public void onProductClick(View v, int position) {
            try {
                // 得到此 Cell 上的 product
                ProductDTO product = (ProductDTO) adapter.getItem(position);
                if (product == null) {
                    ErrorLogger.logDebug("product==null, pos=[" + position + "], counter=[" + adapter.getItemCount() + "]");
                } else {
                    presenter.onProductSelected(product);
                    try {
                        // Removes the header offset so the label counts from the first row below
                        // it. With a header, tapping position 3 sends label "2"; without one it
                        // sends "3".
                        int pos = adapter.hasHeader() ? 1: 0;
                        int place = position - pos;
                        String labelParam = String.valueOf(place);
                        AnalyticsTracker.sendEventWithPairs(
                                channel.getTrackingCat(),
                                "點擊檔次",
                                "label",
                                labelParam);
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    };

    /**
     * Opens the event tabs for a curation inserted in the list, passing all inserted curations and
     * the tapped index. They are copied into an ArrayList because putSerializable needs a
     * Serializable object and List is only an interface.
     */
    private com.cysario.fly.home.widget.ProductListAdapter.OnInsertedCurationClickListener curationClickListener = new com.cysario.fly.home.widget.ProductListAdapter.OnInsertedCurationClickListener() {
        @Override
        public void onInsertedCurationClick(List<EventInfoDTO> curations, int position) {
            Intent intent = new Intent(getActivity(), EventTabActivity.class);
            Bundle bundle = new Bundle();
            ArrayList<EventInfoDTO> data = new ArrayList<>();
            data.addAll(curations);
            bundle.putSerializable("CurationList_arg", data);
            bundle.putInt("CurationList_Position_arg", position);
            intent.putExtras(bundle);
            startActivity(intent);
            try {
                AnalyticsTracker.sendEventWithPairs(
                        channel.getTrackingCat(),
                        "點擊穿插策展",
                        "label",
                        String.valueOf(position)
                        );

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    };

    private CurationView.OnCurationClickListener curationListener = new CurationView.OnCurationClickListener() {
        @Override
        public void onCurationClick(List<EventInfoDTO> curations, EventInfoDTO selected, int position) {
            // Nothing opens unless both the list and the selected curation are present.
            if (curations == null || selected == null) return;
            try {
                Intent intent = new Intent(getActivity(), EventTabActivity.class);
                Bundle bundle = new Bundle();
                ArrayList<EventInfoDTO> data = new ArrayList<>();
                data.addAll(curations);
                bundle.putSerializable("CurationList_arg", data);
                bundle.putInt("CurationList_Position_arg", position);
                intent.putExtras(bundle);
                startActivity(intent);

            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        public void onCurationClosed() {

        }
    };

    /**
     * Channel and filter go into the arguments bundle, which Android restores when it re-creates
     * the fragment, so onCreate and getFilterSelections can read them back later.
     */
    public static ProductListPagerFragment newInstance(ChannelEnum channel, FilterSelections filterSelections, int position, int theme) {
        ProductListPagerFragment pd = new ProductListPagerFragment();
        pd.setPageTheme(theme);
        pd.getArguments().putSerializable("channel", channel);
        pd.getArguments().putSerializable("filter", filterSelections);
        pd.setPosition(position);
        return pd;
    }

    //region life cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads the channel on every creation, including after the system re-creates the
        // fragment.
        channel = (ChannelEnum) getArguments().getSerializable("channel");
        ErrorLogger.logDebug("channel:  " + channel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The themed inflater is used for both the list layout and the curation header, so both
        // follow the page theme.
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View rootView = themedInflater.inflate(R.layout.simple_recyclerview, container, false);
        setRootView(rootView);
        try {
            recyclerView = (RecyclerView) findView(R.id.rvDeals);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerView.addOnScrollListener(loadMoreListener);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            // Only the Piin channel uses the large card layout; every other channel uses the small
            // one.
            Config.ListDisplayMode mode = channel == ChannelEnum.Piin ? Config.ListDisplayMode.Large : Config.ListDisplayMode.Small;
            adapter = new com.cysario.fly.home.widget.ProductListAdapter(getActivity(), mode, null, getPageTheme());
            adapter.setOnProductClickListener(itemClickListener);
            adapter.setOnInsertedCurationClickListener(curationClickListener);

            // inflate header view
            curationHeaderView = themedInflater.inflate(R.layout.curation_head_inster_layout, container, false);
            // set real size
            RelativeLayout baseLayout = (RelativeLayout)curationHeaderView.findViewById(R.id.rl_curation_inster);
            // Sizes the header box to a 640:320 ratio of the screen width. A 1080 px wide screen
            // gives 1080 / 640f * 320 = 540 px. The float divisor matters: integer division would
            // give 1 * 320 = 320 px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int real_width = getResources().getDisplayMetrics().widthPixels;
            int real_height = (int)((real_width / 640f ) * 320);
            params.height = real_height;
            // Converts a 16 dp top margin to pixels for the current screen density.
            params.setMargins(0, (int) BeaconHelper.dpToPx(16, getContext()), 0, 0);
            baseLayout.setLayoutParams(params);
            // hidden count text view
            TextView count = (TextView)curationHeaderView.findViewById(R.id.txt_curation_inster_count);
            count.setVisibility(View.GONE);
            // Tapping the header opens the event tabs with only the curations that have a banner
            // image. The starting index is getPosition() modulo their count: page position 5 with
            // 3 banner curations starts at index 2.
            curationHeaderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), EventTabActivity.class);
                    Bundle bundle = new Bundle();
                    // keep only curations that have a banner image
                    ArrayList<EventInfoDTO> data = new ArrayList<>();
                    List<EventInfoDTO> getData = getCurationList();
                    for(EventInfoDTO event : getData) {
                        if (!StringUtils.isNullOrEmpty(event.getBannerImageUrl())) {
                            data.add(event);
                        }
                    }
                    // Also keeps the modulo below from dividing by zero when no curation has a
                    // banner.
                    if (data.size() <= 0) return;
                    bundle.putInt("CurationList_Position_arg", getPosition() % data.size());
                    bundle.putSerializable("CurationList_arg", data);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
            // initial banner view
            initBannerView();
            adapter.addHeaderView(curationHeaderView);
            // update curation list
            updateCuration(curationPosition);
            // set adapter to RecyclerView
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            // On failure the root view is still returned, with the list possibly only partly set
            // up.
            ErrorLogger.log(ex);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Runs after onCreateView, so the presenter does not exist while the view is being
            // built. Any callback that reaches presenter before this point is caught and logged.
            presenter = new ProductListPresenterImpl(this, channel, com.cysario.fly.ServiceLocator.getDealService());
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // start Banner view auto turn in resume
        if(bannerView!=null) {
            // Banner auto-play runs only between onResume and onPause.
            bannerView.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        // stop Banner view auto turn in pause
        if(bannerView != null) {
            bannerView.stopAutoPlay();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // clean Banner view in onDestroyView
        if(bannerView!=null) {
            // The banner belongs to the header view, so it is destroyed with the view.
            // initBannerView also destroys any earlier instance before replacing it.
            bannerView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // clean presenter in onDestroy
        presenter.release();
        super.onDestroy();
    }
    //endregion

    //region ProductListView
    @Override
    public void showProducts(List<ProductDTO> products) {
        try {
            // A null or empty list only hides the footer; the adapter keeps whatever products it
            // already had. The data change notice and tracking still run.
            if (StringUtils.isListEmpty(products)) {
                adapter.setFooterHidden(true); // true: hide footer
            } else {
                adapter.setFooterHidden(false); // false: show footer
                adapter.setProducts(products);
            }
            adapter.notifyDataSetChanged();
            AnalyticsTracker.trackProductList(products);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void showLoadingFooter() {
        try {
            if (isAdded()) {
                adapter.setFooterText(getString(R.string.list_footer_still_Loading));
                adapter.notifyDataSetChanged();
                // Loading resumed or the list ended, so any RPC-failure notice is dismissed.
                dismissInformation(FlyBaseActivity.InformationType.RpcFailed);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void showEndFooter() {
        try {
            if (isAdded()) {
                adapter.setFooterText(getString(R.string.list_footer_end));
                adapter.notifyDataSetChanged();
                dismissInformation(FlyBaseActivity.InformationType.RpcFailed);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void hideLoading() {
        try {
            //隱藏尾端Loading
            adapter.setFooterHidden(true);
            adapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void showRpcError() {
        try {
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    @Override
    public void onProductClicked(UUID productId, boolean isLocked) {
        try {
            // Locked products show a toast instead of opening the detail screen.
            if (isLocked) {
                FlyApp.showToast("此檔次已被鎖定");
            } else {
                Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
                // The detail screen receives the product id as a string under "bid".
                intent.putExtra("bid", productId.toString());
                startActivity(intent);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void openProduct(UUID productId) {
        try {
            Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
            intent.putExtra("bid", productId.toString());
            startActivity(intent);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    //endregion

    public void setFloatingButton(FloatingActionButton b) {
        try {
            floatingButton = b;
            //讓FloatingActionButton反應滾動事件
            loadMoreListener.attachFloatingButton(floatingButton);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Saves the filter first so later load-more calls page with it. Then it empties the list,
     * resets the presenter and loads from page 0.
     */
    public void applyFilter(FilterSelections filter, int viewType) {
        try {
            setFilterSelections(filter);

            if (adapter != null) {
                // Casting null selects the List overload of setProducts.
                adapter.setProducts((List<ProductDTO>)null);
                adapter.notifyDataSetChanged();
            }

            //重新載入dll
            presenter.reset();
            presenter.load(filter, 0);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    private FilterSelections getFilterSelections() {
        return (FilterSelections) getArguments().getSerializable("filter");
    }

    public void setFilterSelections(FilterSelections filter) {
        try {
            getArguments().putSerializable("filter", filter);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * getInt returns 0 when no position was stored.
     */
    public int getPosition() {
        return getArguments().getInt("position");
    }

    public void setPosition(int position) {
        try {
            // The int is boxed to an Integer, which getInt reads back.
            getArguments().putSerializable("position", position);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * Never returns null: a missing cache entry or a read failure both give an empty list, which
     * the for-each loops over it rely on.
     */
    public List<EventInfoDTO> getCurationList() {
        List<EventInfoDTO> curationList = null;
        try {
            // The TypeToken keeps the List element type so Gson can build EventInfoDTO objects
            // rather than generic maps.
            Type type = new com.google.gson.reflect.TypeToken<List<EventInfoDTO>>() {}.getType();
            curationList = (List<EventInfoDTO>) JsonCache.read("curationData", type);
            if(curationList==null) curationList = new ArrayList<>();
        } catch (Exception ex) {
            ErrorLogger.log(ex);
            curationList = new ArrayList<>();
        }
        return curationList;
    }

    public void updateCuration(int position) {
        try {
            // update local position value
            curationPosition = position;
            List<EventInfoDTO> curationList = getCurationList();
            if(curationList != null && curationList.size() > 0) {
                // update banner view
                showCurationBanners();
            } else {
                curationHeaderView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }

    }

    /**
     * Splits cached curations into banner entries (those with a banner image) and inserted entries
     * (non-zero type and a content image). One event can land in both lists. An event with a
     * banner image but type 0 goes only to the banner.
     */
    public void showCurationBanners() {
        try {
            //region  tidy curation data for post data to adapter
            List<EventInfoDTO> getData = getCurationList();
            // get Banner image event information
            List<EventInfoDTO> banner = new ArrayList<>();
            // curations inserted into the product list
            ArrayList<EventInfoDTO> adapterData = new ArrayList<>();

            // separate into two lists
            for(EventInfoDTO event : getData) {
                if (!StringUtils.isNullOrEmpty(event.getBannerImageUrl())) {
                    banner.add(event);
                }
                if (event.getType() != 0) {
                    if (!StringUtils.isNullOrEmpty(event.getContentImageUrl()))
                        adapterData.add(event);
                }
            }
            //endregion
            // check - banner exist
            if(!banner.isEmpty()) {
                curationHeaderView.setVisibility(View.VISIBLE);
                // The second argument resets the banner to its first item.
                bannerView.setBannersData(banner, 0); // with reset display index
            } else {
                curationHeaderView.setVisibility(View.GONE);
            }
            // check - banner insert exist
            if(!adapterData.isEmpty()) {
                adapter.setInsertedCurations(adapterData);
                // The page position chooses which curation the adapter starts inserting from.
                adapter.setCurationIndex(getPosition()); // set current curation index
            } else {
                // Passing null clears any curations inserted earlier.
                adapter.setInsertedCurations((List<EventInfoDTO>)null);
            }

        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }
    //region prepare curation fragment
    private void initBannerView() {
        if(bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
        // get ViewPager object from layout
        bannerView = (BannerView)curationHeaderView.findViewById(R.id.banner_view);
        ErrorLogger.logDebug("initBannerView " + bannerView);
        // Set listener to BannerView
        bannerView.setOnBannerClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerTouch() {
            }

            @Override
            public void onBannerClick(EventInfoDTO currentData, int adapterPosition) {
                // Ignores taps with no data or while the activity is finishing.
                if (currentData== null || getActivity().isFinishing()) return;
                //region setup intent to event tap activity
                Intent intent = new Intent(getActivity(), EventTabActivity.class);
                // Banner taps pass a single event id and type, unlike the header and
                // inserted-curation paths, which pass a whole list.
                intent.putExtra("Event_eventId_arg", currentData.getEventId());
                intent.putExtra("Event_event_type", currentData.getType());
                startActivity(intent);
                //endregion
            }
            @Override
            public void onMoreClick() {
                Intent intent = new Intent(getActivity(), EventInfoListActivity.class);
                intent.putExtra("ShowFromChannel", 0);
                startActivity(intent);
            }
        });
    }

}
//endregion
