/*
 * Shows the deal list for one curation event in a RecyclerView, with a header image and an
 * optional discount banner. Pages are loaded through a DealListPresenter, and results come back
 * through the ProductListView callbacks (appendDeals, showError, setHasMore, showEmpty). onCreate
 * reads the event, category and subcategory from the arguments and creates the presenter.
 * onCreateView then builds the reload button, the list and the refresh layout, and the first page
 * is requested only for a positive eventId. The products list is shared with the adapter: refresh
 * and argument changes clear it in place, hand it back and reload, while scrolling asks the
 * presenter for more. onDestroyView cancels the presenter.
 */
package com.cysario.fly.event;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.image.FadingImageView;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.cashcoupon.CashCouponDiscountActivity;
import com.cysario.fly.event.curation.CurationInsterView;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.event.model.EventPromoQuery;
import com.cysario.fly.event.presenter.DealListPresenter;
import com.cysario.fly.event.presenter.EventDealListPresenterImpl;
import com.cysario.fly.event.view.ProductListView;
import com.cysario.fly.home.widget.FloatingButtonScrollListener;
import com.cysario.fly.home.widget.ProductAdapter;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class EventFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, ProductListView {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    private final static String ARG_CATEGORY = "arg_category";
    private final static String ARG_SUBCATEGORY = "arg_subCategory";
    private final static String ARG_EVENT_INFO = "arg_event_info";

    private AppBarLayout appBarLayout;
    private RecyclerView dealsList;
    private TextView reloadButton;
    private FloatingActionButton scrollTopButton;
    private FadingImageView bannerImage;

    private DealListPresenter presenter;

    /**
     * Set to -1 when no event was passed in. onRefresh and setupRecyclerView treat that value as
     * "nothing to load".
     */
    private int eventId;
    private EventInfoDTO eventInfo;
    private String category;
    private String subCategory;
    /**
     * Copied from the event's type, or -1 without an event. It is passed unchanged to every
     * presenter request.
     */
    private int type;

    /**
     * The same list instance is handed to the adapter. appendProducts, onRefresh and
     * updateArguments mutate it in place and then pass it back.
     */
    private List<ProductDTO> products;
    private ProductAdapter adapter;

    /**
     * Re-hands the list to the adapter so it redraws, then hides any RPC failure notice. Any
     * exception is logged instead of thrown.
     */
    private void refreshList() {
        try {
            if (adapter != null) {
                adapter.setProducts(products);
            }
            hideInformation(FlyBaseActivity.InformationType.RpcFailed);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Only type 2 events yield a URL: the content image if it is non-empty, otherwise the banner
     * image. Other types return an empty string, which setupRecyclerView treats as "hide the
     * header". Callers must ensure eventInfo is non-null.
     */
    private String getBannerUrl() {
        String bannerImageUrl = "";
        if (eventInfo.getType() == 2) {
            if (!eventInfo.getContentImageUrl().equals("")) {
                bannerImageUrl = eventInfo.getContentImageUrl();
            } else { // 如果沒有 Content Image，就使用 Banner Image
                bannerImageUrl = eventInfo.getBannerImageUrl();
            }
        }

        return bannerImageUrl;
    }

    /**
     * The reload button hides itself, brings the list back, and asks the presenter to reload using
     * the current filters.
     */
    private void setupReloadButton() {
        reloadButton = (TextView) findCachedView(R.id.reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                dealsList.setVisibility(View.VISIBLE);

                presenter.reloadDeals(eventId, category, subCategory, type);
            }
        });
    }

    /**
     * Needs the presenter from onCreate and the reload button from setupReloadButton, since both
     * are used before this method returns.
     */
    private void setupRecyclerView(ViewGroup container) {
        dealsList = (RecyclerView) findCachedView(R.id.rvDeals);
        products = new ArrayList<>();
        // At this point the adapter is still null, so showError only toggles visibility: with an
        // empty list it shows the reload button and hides the list.
        if (eventId == -1) {
            showError();
        }

        // create adapter
        adapter = new ProductAdapter(getActivity(), Config.ListDisplayMode.Small, products, getPageTheme());
        // The footer says "still loading" until setHasMore or showEmpty replaces it.
        adapter.setFooterEmpty(false);
        adapter.setFooterText(getString(R.string.list_footer_still_Loading));
        adapter.setItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos) {
                ProductDTO product = adapter.getItem(pos);
                // Null items are ignored. A real product opens its detail page, with the id passed
                // as a string "bid" extra.
                if (product != null) {
                    Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
                    intent.putExtra("bid", product.getId().toString());
                    startActivity(intent);
                }
            }
        });

        // Both views are looked up in the host activity's layout, not the fragment's. The host
        // must contain R.id.top and R.id.appBarLayout.
        scrollTopButton = getActivity().findViewById(R.id.top);
        appBarLayout = getActivity().findViewById(R.id.appBarLayout);

        // setup scroll listener
        dealsList.addOnScrollListener(new FloatingButtonScrollListener(scrollTopButton, appBarLayout, false) {
            @Override
            public void onLoadMore(int page) {
                if (presenter != null)
                    presenter.loadDeals(eventId, category, subCategory, type);
            }

            @Override
            public int getThreshold() {
                return 2;
            }

            @Override
            protected boolean hasHeader() {
                return adapter.hasHeader();
            }

            @Override
            protected boolean hasFooter() {
                return adapter.hasFooter();
            }

            @Override
            protected String getTrackingName() {
                return "事件活動頁面";
            }
        });

        // setup recycler view
        dealsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        dealsList.setItemAnimator(new DefaultItemAnimator());
        dealsList.setAdapter(adapter);

        // request first page
        if (eventId > 0)
            presenter.reloadDeals(eventId, category, subCategory, type);

        // set up top header
        CurationInsterView headerView = new CurationInsterView(getActivity());
        headerView.setCountVisible(View.GONE);
        adapter.setHeaderTopView(headerView);

        // Without event info the header stays visible with no image set. With an empty URL it is
        // hidden.
        if (eventInfo != null) {
            // set header image
            String url = getBannerUrl();
            if (!url.equals("")) {
                headerView.setImgUrl(url);
            } else {
                headerView.setVisibility(View.GONE);
            }
        }

        // init the banner
        bannerImage = new FadingImageView(getActivity());
        bannerImage.setAdjustViewBounds(true);
        bannerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // 16 dp top margin, converted to pixels for the current screen.
        params.setMargins(0, (int) SystemUtility.dipToPixels(16, getContext()), 0, 0);
        int w =  getResources().getDisplayMetrics().widthPixels;
        // Height keeps a 320:70 ratio to the screen width. For example, a 1080 px wide screen
        // gives 1080 / 320 × 70 = 236.25, truncated to 236 px.
        params.height = (int) (((float) w/320f)*70f);
        bannerImage.setLayoutParams(params);

        adapter.setHeaderExtraView(bannerImage);

        // init the actual banner
        if (eventInfo != null)
            bindBanner(eventInfo);
    }

    private void setupRefreshLayout() {
        SwipeRefreshLayout swrpLayout = (SwipeRefreshLayout) findCachedView(R.id.products_refresh);
        swrpLayout.setOnRefreshListener(this);
        swrpLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
    }

    /**
     * Category, subcategory and the serialized event go into the arguments. The theme mode is set
     * directly on the fragment.
     */
    public static EventFragment newInstance(EventPromoQuery query, int mode) {
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY, query.getCategory());
        args.putString(ARG_SUBCATEGORY, query.getSubCategory());
        args.putSerializable(ARG_EVENT_INFO, query.getEvent());

        EventFragment fragment = new EventFragment();
        fragment.setArguments(args);
        fragment.setPageTheme(mode);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates through a themed inflater so the layout uses the page theme chosen in
        // newInstance.
        LayoutInflater themedInflater = createThemedInflater(getActivity(), this.getPageTheme());
        View view = themedInflater.inflate(R.layout.event_fragment, container, false);
        setRootView(view);

        // The reload button must exist before setupRecyclerView, because showError touches it when
        // eventId is -1.
        setupReloadButton();
        setupRecyclerView(container);
        setupRefreshLayout();

        return view;
    }

    /**
     * With an available discount, the banner becomes clickable and shows the relay image, or a
     * bundled drawable when no relay URL is set. The event is stored on the view for
     * discountClickListener. Without a discount the banner is hidden.
     */
    public void bindBanner(EventInfoDTO info) {
        if (adapter != null && bannerImage != null) {
            if (info.hasAvailableDiscount()) {
                bannerImage.setOnClickListener(discountClickListener);
                if (FlyTextUtils.isNullOrEmpty(info.getRelayImageUrl()))
                    bannerImage.setImageResource(R.drawable.host_info_01);
                else {
                    ImageLoader imageLoader = new ImageLoader();
                    imageLoader.loadUrlSimple(getContext(), info.getRelayImageUrl(), bannerImage, R.drawable.full_img_loading, false);
                }

                bannerImage.setObject(info);
                bannerImage.setVisibility(View.VISIBLE);
            } else {
                bannerImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cancels pending presenter work before the views it would update go away.
        if (presenter != null)
            presenter.cancel();

        super.onDestroyView();
    }

    @Override
    public void appendDeals(List<ProductDTO> data) {
        appendProducts(data);
    }

    /**
     * Appends one page of results. A null list throws on addAll, and that exception is caught and
     * logged like any other.
     */
    public void appendProducts(List<ProductDTO> data) {
        try {
            if (products == null)
                products = new ArrayList<>();

            products.addAll(data);

            reloadButton.setVisibility(View.GONE);
            dealsList.setVisibility(View.VISIBLE);
            refreshList();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showError() {
        try {
            // The adapter is cleared with null, but the fragment's own list is left intact.
            // Visibility below depends only on whether that list is empty.
            if (adapter != null) {
                adapter.setProducts(null);
                adapter.notifyDataSetChanged();
            }
            if (products == null || products.size() == 0) {
                reloadButton.setVisibility(View.VISIBLE);
                dealsList.setVisibility(View.GONE);
            } else {
                reloadButton.setVisibility(View.GONE);
                dealsList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onRefresh() {
        // The spinner is stopped at once, without waiting for the reload to finish.
        SwipeRefreshLayout swrpLayout = (SwipeRefreshLayout) findCachedView(R.id.products_refresh);
        swrpLayout.setRefreshing(false);

        if (eventId == -1) {
            return;
        }

        // The list is cleared in place so the adapter keeps the same instance, and then the first
        // page is requested again.
        if (this.products != null) {
            this.products.clear();
        } else {
            this.products = new ArrayList<>();
        }

        if (adapter != null) {
            adapter.setProducts(products);
        }

        requestProducts();
    }

    /**
     * Sets the footer to "still loading" when more pages exist, or to the end text otherwise. It
     * skips this when the fragment is detached, because getString needs an activity.
     */
    @Override
    public void setHasMore(boolean hasMore) {
        if (adapter != null && getActivity() != null) {
            adapter.setFooterEmpty(false);
            if (hasMore) {
                adapter.setFooterText(getString(R.string.list_footer_still_Loading));
            } else {
                adapter.setFooterText(getString(R.string.list_footer_end));
            }
        }
    }

    /**
     * Only marks the footer as empty. The list contents and visibility are unchanged.
     */
    @Override
    public void showEmpty() {
        if (adapter != null && getActivity() != null) {
            adapter.setFooterEmpty(true);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Reads the EventInfoDTO that bindBanner stored on the clicked banner. It opens the coupon
     * screen with the theme, event id, type and banner URL, then sends an analytics event. A
     * tracking failure is logged and does not undo the navigation.
     */
    private View.OnClickListener discountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            FadingImageView imageView = (FadingImageView) v;
            EventInfoDTO tag = (EventInfoDTO) imageView.getObject();

            Intent mIntent = new Intent(getActivity(), CashCouponDiscountActivity.class);
            mIntent.putExtra("setTheme", getPageTheme());
            mIntent.putExtra("key_select_curation_eventid", tag.getEventId());
            mIntent.putExtra("key_select_curation_type", tag.getType());
            mIntent.putExtra("key_top_imgurl", tag.getBannerImageUrl());
            getActivity().startActivity(mIntent);
            // Replaces the default transition with a vertical slide-in.
            getActivity().overridePendingTransition(R.anim.ymove_in, R.anim.ymove_no_out);

            try {
                AnalyticsTracker.sendEventWithParam("策展列表", "點擊領取折價券", "label", String.valueOf(tag.getEventId()));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Relies on the LinearLayoutManager set in setupRecyclerView. It jumps to the top with no
     * offset and then hides the floating button.
     */
    public void scrollToTop() {
        ((LinearLayoutManager) dealsList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
        scrollTopButton.hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must be present, as newInstance guarantees. Without them getSerializable
        // is called on null.
        Bundle args = getArguments();
        eventInfo = (EventInfoDTO) args.getSerializable(ARG_EVENT_INFO);
        if (eventInfo != null) {
            eventId = eventInfo.getEventId();
            type = eventInfo.getType();
        } else {
            eventId = -1;
            type = -1;
        }
        category = args.getString(ARG_CATEGORY);
        subCategory = args.getString(ARG_SUBCATEGORY);

        // The presenter is created here so it exists before onCreateView issues the first request.
        presenter = new EventDealListPresenterImpl(this);
    }

    /**
     * Reloads with whatever eventId, category, subcategory and type are current.
     */
    public void requestProducts() {
        if (presenter != null)
            presenter.reloadDeals(eventId, category, subCategory, type);
    }

    /**
     * Acts only when a value differs. Identical values leave the list and any pending load
     * untouched. this.category and this.subCategory must be non-null, since equals is called on
     * them.
     */
    public void updateArguments(int eventId, String category, String subCategory, int type) {
        if (this.eventId != eventId
                || !this.category.equals(category)
                || !this.subCategory.equals(subCategory)
                || this.type != type) {
            this.eventId = eventId;
            this.category = category;
            this.subCategory = subCategory;
            this.type = type;

            if (this.products != null) {
                this.products.clear();
            } else {
                this.products = new ArrayList<>();
            }

            if (adapter != null)
                adapter.setProducts(products);

            if (presenter != null)
                presenter.reloadDeals(eventId, category, subCategory, type);
        }
    }
}
