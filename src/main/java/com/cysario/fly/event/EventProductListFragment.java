/*
 * Shows an event's products in a RecyclerView. The fragment reads the category, sub-category and
 * EventInfoDTO from its arguments and leaves the fetching to EventProductListPresenterImpl, which
 * calls back through the EventProductListView methods. Each loaded page is appended to one
 * products list owned by the fragment, and that list is passed again to ProductListAdapter.
 * Pull-to-refresh, reloadEvent and the reload button clear the list or restart loading from the
 * current event ID, category, sub-category and type, while scrolling near the end asks the
 * presenter for more. Two headers are added: a curation image, and a relay image that appears only
 * for events with an available discount and opens the cash coupon screen. An event ID of -1 marks
 * missing event info, in which case the reload button shows instead of the list.
 */
package com.cysario.fly.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.cashcoupon.CashCouponDiscountActivity;
import com.cysario.fly.event.curation.CurationInsterView;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.model.EventTab;
import com.cysario.fly.event.presenter.EventProductListPresenter;
import com.cysario.fly.event.presenter.EventProductListPresenterImpl;
import com.cysario.fly.event.view.EventProductListView;
import com.cysario.fly.home.widget.EndlessScrollListener;
import com.cysario.fly.home.widget.ProductListAdapter;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class EventProductListFragment extends BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener, EventProductListView {

    /**
     * Keys used by newInstance to write the arguments and by onCreate to read them back.
     */
    private static final String ARG_EVENT_INFO = "arg_event_info";
    private static final String ARG_CATEGORY = "arg_category";
    private static final String ARG_SUB_CATEGORY = "arg_subCategory";

    private RecyclerView dealsRecycler;
    private ProductListAdapter adapter;
    private AppBarLayout appBarLayout;
    public String tag = getClass().getSimpleName();

    /**
     * Both are -1 when the arguments hold no event info; setupDeals and onRefresh test for that
     * value.
     */
    private int eventId;
    private int eventType;
    private EventInfoDTO eventInfo;
    private String category, subCategory;
    private FloatingActionButton backToTopButton;
    /**
     * The fragment owns this list. appendProducts adds to it, and onRefresh and reloadEvent clear
     * it in place and pass it to the adapter again.
     */
    private List<ProductDTO> products;
    private EventProductListPresenter presenter;
    private TextView reloadView;
    private FadingImageView relayImageView;

    /**
     * Copies the category, sub-category and event info into the arguments. The page theme is set
     * on the instance and is not stored in the bundle.
     */
    public static EventProductListFragment newInstance(EventTab products, int pageThemeEnum) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, products.getCategory());
        args.putString(ARG_SUB_CATEGORY, products.getSubCategory());
        args.putSerializable(ARG_EVENT_INFO, products.getEventInfo());
        EventProductListFragment fragment = new EventProductListFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(pageThemeEnum);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments are present, which newInstance always ensures.
        Bundle args = getArguments();
        eventInfo = (EventInfoDTO) args.getSerializable(ARG_EVENT_INFO);

        if (eventInfo != null) {
            eventId = eventInfo.getEventId();
            eventType = eventInfo.getType();
        } else {
            eventId = -1;
            eventType = -1;
        }

        category = args.getString(ARG_CATEGORY);
        subCategory = args.getString(ARG_SUB_CATEGORY);

        // Created before any view exists and destroyed in onDestroy, so the presenter outlives
        // each view.
        presenter = new EventProductListPresenterImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates with the page theme so the layout picks up theme attributes for this event
        // page.
        LayoutInflater eventInflater = createThemedInflater(getActivity(), getPageTheme());

        View rootView = eventInflater.inflate(R.layout.event_fragment,
                container, false);
        setRootView(rootView);

        // setupReloadButton must run before setupDeals, because setupDeals may call
        // showEmptyState, which changes reloadView's visibility.
        setupReloadButton();
        setupDeals(container);
        setupRefresh();

        return rootView;
    }

    private void setupReloadButton() {
        reloadView = (TextView) findView(R.id.reload);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the button, shows the list and requests the first page with the current
                // filters.
                v.setVisibility(View.GONE);
                dealsRecycler.setVisibility(View.VISIBLE);
                presenter.load(eventId, category, subCategory, eventType);
            }
        });
    }

    private void setupDeals(ViewGroup container) {
        dealsRecycler = (RecyclerView) findView(R.id.rvDeals);

        // Each new view starts with a fresh, empty list.
        products = new ArrayList<ProductDTO>();
        // On the first view the adapter is still null here, so only the visibility changes take
        // effect: the list is empty, so the reload button shows and the list hides.
        if (eventId == -1) {
            showEmptyState();
        }

        adapter = new ProductListAdapter(this.getActivity(),
                Config.ListDisplayMode.Small, products, getPageTheme());
        adapter.setFooterLoading(false);
        adapter.setFooterText(getString(R.string.list_footer_still_Loading));
        adapter.setOnItemClickListener(new ProductListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Null items are ignored; otherwise the product ID is passed to the detail screen
                // as the string extra "bid".
                ProductDTO d = (ProductDTO) adapter.getItem(position);

                if (d != null) {
                    Intent intent = new Intent(
                            getActivity(),
                            ProductContentNewActivity.class);
                    intent.putExtra("bid", d.getId().toString());
                    startActivity(intent);
                }
            }
        });

        // The back-to-top button and the app bar are looked up in the activity's layout, not the
        // fragment's.
        backToTopButton = (FloatingActionButton) getActivity().findViewById(R.id.top);
        appBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appBarLayout);
        // Loading and last-page state come from the adapter, the load threshold is 2, and
        // onLoadMore asks the presenter for the next page with the current filters.
        dealsRecycler.a(new EndlessScrollListener(backToTopButton, appBarLayout, false) {
            @Override
            protected boolean isLoading() {
                return adapter.isLoading();
            }

            @Override
            protected boolean isLastPage() {
                return adapter.isLastPage();
            }

            @Override
            public int getLoadThreshold() {
                return 2;
            }

            @Override
            protected String getScreenName() {
                return "事件活動頁面";
            }

            @Override
            public void onLoadMore(int page) {
                if (presenter != null) {
                    presenter.loadMore(eventId, category, subCategory, eventType);
                }
            }
        });

        dealsRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        dealsRecycler.setItemAnimator(new DefaultItemAnimator());
        dealsRecycler.setAdapter(adapter);

        // Only positive IDs start a load here. An ID of 0 neither loads nor shows the empty state.
        if (eventId > 0) {
            presenter.load(eventId, category, subCategory, eventType);
        }

        CurationInsterView curationInsterView = new CurationInsterView(getActivity());
        curationInsterView.setCountVisible(View.GONE);
        adapter.setCurationView(curationInsterView);

        // With no event info the curation view stays visible and no image is set on it.
        if (eventInfo != null) {
            String curationImageUrl = getCurationImageUrl();
            if (!curationImageUrl.equals("")) {
                curationInsterView.setImgUrl(curationImageUrl);
            } else {
                curationInsterView.setVisibility(View.GONE);

            }
        }

        //加入轉播圖片
        relayImageView = new FadingImageView(getActivity());
        relayImageView.setAdjustViewBounds(true);
        relayImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);


        LinearLayout.LayoutParams relayParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relayParams.setMargins(0, (int) BeaconHelper.dpToPx(16.0F, getContext()), 0, 0);
        // The height keeps a 320:70 ratio to the screen width; for example, a width of 1080 px
        // gives 1080 / 320 * 70 = 236.25, cast to 236.
        relayParams.height = (int) (((float) getResources().getDisplayMetrics().widthPixels / (float) 320) * (float) 70);
        relayImageView.setLayoutParams(relayParams);





        adapter.addHeaderView(relayImageView);




        // Binding runs after the header is added, because bindRelayImage does nothing until both
        // the adapter and the view exist.
        bindRelayImage(eventInfo);
    }

    /**
     * Only type 2 yields a URL, the content image first and the banner image if the content URL is
     * "". Any other type returns "", which hides the curation view. Callers must first check that
     * eventInfo is not null.
     */
    private String getCurationImageUrl() {

        if (eventInfo.getType() == 2) {
            if (!eventInfo.getContentImageUrl().equals(""))
                return eventInfo.getContentImageUrl();
            else
                return eventInfo.getBannerImageUrl();
        }


        return "";
    }

    private void setupRefresh() {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) findView(R.id.products_refresh);
        refresh.setOnRefreshListener(this);
        refresh.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
    }

    @Override
    public void onRefresh() {
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) findView(R.id.products_refresh);
        // The swipe spinner stops at once.
        refresh.setRefreshing(false);

        // Clearing in place keeps the adapter on the same list instance that later appends will
        // fill.
        if (eventId != -1) {
            if (this.products != null) {
                this.products.clear();
            } else {
                this.products = new ArrayList<>();
            }
            if (adapter != null) {
                adapter.setProducts(products);
            }
            loadProducts();
        }
    }

    /**
     * Creates the list if needed, appends the page, hides the reload button and shows the list. A
     * null page throws inside the try and is only logged.
     */
    public void appendProducts(List<ProductDTO> append) {

        try {
            if (this.products == null) {
                this.products = new ArrayList<ProductDTO>();
            }

            this.products.addAll(append);
            reloadView.setVisibility(View.GONE);

            dealsRecycler.setVisibility(View.VISIBLE);

            if (adapter != null) {
                adapter.setProducts(products);
            }


        } catch (Exception e) {
            ErrorLogger.log(e);

        }

    }

    public void reloadEvent(
            int eventId, String category, String subCategory, int type) {

        // Reloads only when the event ID, category, sub-category or type differs; calling again
        // with identical values does nothing.
        if (this.eventId != eventId ||
                !this.category.equals(category) ||
                !this.subCategory.equals(subCategory) ||
                this.eventType != type) {

            this.eventId = eventId;
            this.category = category;
            this.subCategory = subCategory;
            this.eventType = type;

            if (this.products != null) {
                this.products.clear();
            } else {
                this.products = new ArrayList<>();
            }
            if (adapter != null) {
                adapter.setProducts(products);
            }

            if (presenter != null) {
                presenter.load(eventId, category, subCategory, eventType);
            }
        }
    }

    public void loadProducts() {

        if (presenter != null) {
            presenter.load(eventId, category, subCategory, eventType);
        }

    }

    public void scrollToTop() {
        // Jumps to the first item with no offset.
        final LinearLayoutManager ll = (LinearLayoutManager) dealsRecycler
                .getLayoutManager();
        ll.scrollToPositionWithOffset(0, 0);

        backToTopButton.c();
    }

    /**
     * Passes the current list to the adapter again and shows the RPC-failed message; any exception
     * is only logged.
     */
    private void showLoadError() {

        try {

            if (adapter != null) {
                adapter.setProducts(products);
            }
            showInformation(FlyBaseActivity.InformationType.RpcFailed);

        } catch (Exception e) {
            ErrorLogger.log(e);

        }
    }

    /**
     * Presenter callback for each loaded page; it simply appends.
     */
    @Override
    public void onProductsLoaded(List<ProductDTO> products) {
        appendProducts(products);
    }

    /**
     * 檢查是否有轉播訊息
     *
     * @param eventInfo
     */
    public void bindRelayImage(EventInfoDTO eventInfo) {
        if (adapter != null && relayImageView != null) {
            // Shown only when event info exists and has an available discount; otherwise the
            // header is hidden.
            if (eventInfo != null && eventInfo.hasAvailableDiscount()) {
                relayImageView.setOnClickListener(bannerClickListener);
                // Falls back to a bundled drawable when the relay URL is null or empty.
                if (StringUtils.isNullOrEmpty(eventInfo.getRelayImageUrl())) {
                    relayImageView.setImageResource(R.drawable.mobile_relay_image);
                } else {
                    ImageLoader imageHelper = new ImageLoader();
                    imageHelper.loadImage(getContext(), eventInfo.getRelayImageUrl(), relayImageView, R.drawable.full_img_loading, false);
                }
                // Stores the event info on the view so that bannerClickListener reads it back from
                // the clicked view.
                relayImageView.setObject(eventInfo);
                relayImageView.setVisibility(View.VISIBLE);
            } else {
                relayImageView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens the cash coupon screen with the theme, event ID, type and banner URL, plays the
     * slide-in transition and sends an analytics event labelled with the event ID. Analytics
     * failures are only logged.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EventInfoDTO info = (EventInfoDTO) ((FadingImageView) view).getObject();
            Intent intent = new Intent(
                    getActivity(), CashCouponDiscountActivity.class);
            intent.putExtra("setTheme", getPageTheme());
            intent.putExtra("key_select_curation_eventid", info
                    .getEventId());
            intent.putExtra("key_select_curation_type", info.getType());
            intent.putExtra("key_top_imgurl",
                    info.getBannerImageUrl());
            getActivity().startActivity(intent);
            getActivity()
                    .overridePendingTransition(R.anim.ymove_in,
                            R.anim.ymove_no_out);
            try {
                AnalyticsTracker.sendEventWithPairs("策展列表",
                        "點擊領取折價券", "label",
                        String.valueOf(info.getEventId()));
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    };

    /**
     * Clears the adapter with null and refreshes it, then chooses what to show from the fragment's
     * own list: if it still holds items, the list stays visible and the reload button hides.
     */
    @Override
    public void showEmptyState() {

        try {

            if (adapter != null) {
                adapter.setProducts((List<ProductDTO>) null);
                adapter.refresh();
            }

            if (this.products == null || this.products.size() == 0) {
                reloadView.setVisibility(View.VISIBLE);
                dealsRecycler.setVisibility(View.GONE);
            } else {
                reloadView.setVisibility(View.GONE);
                dealsRecycler.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);

        }


    }

    @Override
    public void setFooterEnd(boolean terminal) {
        // Requires an attached activity because getString needs a context. A terminal page
        // switches the footer to the end text; otherwise it goes back to the still-loading text.
        if (adapter != null && getActivity() != null) {
            adapter.setFooterLoading(false);
            if (terminal) {
                adapter.setFooterText(getString(R.string.list_footer_end));
            } else {
                adapter.setFooterText(getString(R.string.list_footer_still_Loading));
            }

        }

    }

    @Override
    public void showLoadingFooter() {
        // Turns on the footer spinner only while the adapter exists and the fragment is attached.
        if (adapter != null && getActivity() != null) {
            adapter.setFooterLoading(true);


        }

    }

    @Override
    public void onDestroy() {
        // The presenter is released before the superclass teardown.
        if (presenter != null) {
            presenter.destroy();
        }
        super.onDestroy();
    }
}
