/*
 * Builds the home screen and acts as HomePresenter's view. initContent inflates the layout,
 * attaches a ProductAdapter whose header holds the views made in buildHeader, and registers the
 * floating buttons. onCreate creates the presenter and starts every load. The presenter answers
 * through the HomeView methods below: they keep lists in fields (products, banners, events,
 * hotTags) and push them into the header views or the adapter. Those callbacks use productAdapter
 * and the header views, so they depend on initContent having run. Taps go back to the presenter or
 * open other activities through Intent extras.
 */
package com.cysario.fly.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.NavigationEnum;
import com.cysario.fly.WebViewActivity;
import com.cysario.fly.app.Config;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.TempDataStore;
import com.cysario.fly.common.channel.ChannelConfig;
import com.cysario.fly.dataversion.model.AppConfigDTO;
import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.event.EventTabActivity;
import com.cysario.fly.event.model.EventInfoDTO;
import com.cysario.fly.home.model.CurationEntryRequestImpl;
import com.cysario.fly.home.model.EventNewsDTO;
import com.cysario.fly.home.model.EventNewsListRequestImpl;
import com.cysario.fly.home.model.EventNewsRequestImpl;
import com.cysario.fly.home.model.EventNewsTaskImpl;
import com.cysario.fly.home.model.HotTagsDTO;
import com.cysario.fly.home.model.HotTagsRequestImpl;
import com.cysario.fly.home.model.ParagraphDTO;
import com.cysario.fly.home.model.ProductListRequestImpl;
import com.cysario.fly.home.model.RandomParagraphRequestImpl;
import com.cysario.fly.home.model.RushBuyDTO;
import com.cysario.fly.home.presenter.HomePresenter;
import com.cysario.fly.home.rushbuy.RushBuyActivity;
import com.cysario.fly.home.view.HomeView;
import com.cysario.fly.home.widget.BannerView;
import com.cysario.fly.home.widget.ChannelView;
import com.cysario.fly.home.widget.CoverDialog;
import com.cysario.fly.home.widget.CurationEntryView;
import com.cysario.fly.home.widget.FloatingButtonController;
import com.cysario.fly.home.widget.FloatingButtonScrollListener;
import com.cysario.fly.home.widget.ProductAdapter;
import com.cysario.fly.home.widget.ShowMoreView;
import com.cysario.fly.membershipcard.MembershipCardHomeActivity;
import com.cysario.fly.qrscanner.QRScannerActivity;
import com.cysario.fly.search.SearchActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen (after the splash, and the drawer's Home): banner carousel, channel gateway,
 * curation entry buttons, paragraph / hot tag / rush buy sections and the paged deal list with
 * curations between the groups, all loaded by HomePresenter. Its menu opens search and the QR
 * scanner. "external_url": a web address handed on by the splash, opened in the web view.
 */
public class HomeActivity extends FlyBaseNavigationActivity implements HomeView {

    /**
     * Set in onCreate; the click listeners made in initContent read it only when a tap happens.
     */
    private HomePresenter presenter;
    private RecyclerView productList;
    private ProductAdapter productAdapter;
    /**
     * The one list the adapter is given. appendProducts adds each page to it, and nothing in this
     * class clears it, so it keeps growing across pages.
     */
    private final List<ProductDTO> products = new ArrayList<>();
    private BannerView bannerView;
    private ChannelView channelView;
    private CurationEntryView curationEntryView;
    private ShowMoreView paragraphView;
    private ShowMoreView hotTagView;
    private ShowMoreView rushBuyView;
    /**
     * Tracks the top and banner floating buttons, shows or hides them while the list scrolls, and
     * keeps each banner slot's link info.
     */
    private FloatingButtonController buttonController;
    /**
     * Created on the first event news and reused after that; null until then, which
     * releaseResources checks.
     */
    private CoverDialog coverDialog;
    /**
     * setEventBanners never leaves this null, because a null list is replaced by an empty one.
     */
    private List<EventInfoDTO> banners = new ArrayList<>();
    private List<EventInfoDTO> events = new ArrayList<>();
    /**
     * openHotTags reads this to build the arrays for the full tag page, so it must hold the last
     * tags shown.
     */
    private List<HotTagsDTO> hotTags = new ArrayList<>();

    @Override
    public String getScreenName() {
        // Also used as the analytics view name in onCreate.
        return getString(R.string.nav_menu_home);
    }

    @Override
    public void initContent(ViewGroup container) {
        setNavEnabled(true);
        setCurrentNavigation(NavigationEnum.Home);
        // Inflated without attaching to the container, then added by hand, so the layout params
        // come from the container.
        View content = LayoutInflater.from(this).inflate(R.layout.home_activity_content, container, false);
        container.addView(content);

        productList = (RecyclerView) content.findViewById(R.id.home_product_list);
        productList.setLayoutManager(new LinearLayoutManager(this));
        // Small display mode, with the shared products list, so later appends only need the
        // adapter told again.
        productAdapter = new ProductAdapter(this, Config.ListDisplayMode.Small, products, getThemeResId());
        productAdapter.setItemClickListener(new ProductAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int index) {
                // The adapter maps the position to its product, and the choice goes to the
                // presenter instead of opening a page here.
                presenter.onProductSelected(productAdapter.getItem(index));
            }
        });
        productAdapter.setCurationClickListener(new ProductAdapter.OnCurationClickListener() {
            @Override
            public void onCurationClick(List<EventInfoDTO> list, int index) {
                openCurations(list, index);
            }
        });
        // The header views are installed before the adapter is attached to the list, so the first
        // layout already includes them.
        buildHeader();
        productList.setAdapter(productAdapter);

        buttonController = new FloatingButtonController();
        // The top button gets no click listener here; only the two banner slots get one, through
        // registerBannerButton.
        buttonController.registerButton((FloatingActionButton) content.findViewById(R.id.home_fab_top), FloatingButtonController.E7FloatingButtons.Top);
        registerBannerButton((FloatingActionButton) content.findViewById(R.id.home_fab_banner1), FloatingButtonController.E7FloatingButtons.Banner1);
        registerBannerButton((FloatingActionButton) content.findViewById(R.id.home_fab_banner2), FloatingButtonController.E7FloatingButtons.Banner2);
        // One listener does two jobs: it drives the floating buttons through the controller and
        // asks for the next product page near the end of the list.
        productList.addOnScrollListener(new FloatingButtonScrollListener(buttonController, null, true) {
            @Override
            protected String getTrackingName() {
                return "首頁";
            }

            @Override
            public void onLoadMore(int firstVisibleItemIndex) {
                presenter.loadMoreProducts();
            }
        });
    }

    private void registerBannerButton(FloatingActionButton button, final FloatingButtonController.E7FloatingButtons slot) {
        buttonController.registerButton(button, slot);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot's info is looked up when the tap happens, not at registration. A tap
                // before any button info arrives finds null or an empty link and does nothing.
                AppConfigDTO.CurationEntryButtonInfoDTO info = buttonController.getButtonInfo(slot);
                if (info != null && !TextUtils.isEmpty(info.LinkUrl)) {
                    openWeb(info.LinkUrl);
                }
            }
        });
    }

    /** The sections above the deal list, in the adapter's header. */
    private void buildHeader() {
        bannerView = new BannerView(this);
        bannerView.setBannerListener(new BannerView.BannerActionListener() {
            @Override
            public void onAttached() {
            }

            @Override
            public void onBannerClick(EventInfoDTO info, int position) {
                presenter.onBannerItemClicked(info, position);
            }

            @Override
            public void onShowAllClick() {
                // The full banner list screen reads the banners that setEventBanners put into
                // TempDataStore.
                startActivity(new Intent(HomeActivity.this, EventInfoListActivity.class));
            }
        });
        productAdapter.setHeaderTopView(bannerView);

        channelView = new ChannelView(this);
        channelView.setChannelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only views tagged with a ChannelEnum count as channel buttons; other clicks in
                // the gateway are ignored.
                if (v.getTag() instanceof ChannelEnum) {
                    presenter.onChannelSelected((ChannelEnum) v.getTag());
                }
            }
        });
        productAdapter.setHeaderSecondView(channelView);

        curationEntryView = new CurationEntryView(this);
        productAdapter.setHeaderThirdView(curationEntryView);

        paragraphView = new ShowMoreView(this);
        paragraphView.setActionClickListener(new ShowMoreView.ActionClickListener<ParagraphDTO>() {
            @Override
            public void onShowMoreClick() {
                // true marks a refresh the user asked for; the first load in onCreate passes
                // false.
                presenter.refreshRandomParagraphs(true);
            }

            @Override
            public void onItemClick(int position, ParagraphDTO data) {
                // openWeb drops empty links, so a paragraph without a navigator URL does nothing
                // when tapped.
                openWeb(data.getNavigatorUrl());
            }
        });
        productAdapter.setShowMoreTopView(paragraphView);

        hotTagView = new ShowMoreView(this);
        hotTagView.setTitle(getString(R.string.hot_tag_list));
        hotTagView.setActionClickListener(new ShowMoreView.ActionClickListener<HotTagsDTO>() {
            @Override
            public void onShowMoreClick() {
                openHotTags();
            }

            @Override
            public void onItemClick(int position, HotTagsDTO data) {
                Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
                // The keyword goes over as "searchText", so the search screen starts with it.
                intent.putExtra("searchText", data.getKeyword());
                startActivity(intent);
            }
        });
        productAdapter.setShowMoreSideView(hotTagView);

        rushBuyView = new ShowMoreView(this);
        rushBuyView.setTitle(getString(R.string.rush_buy_list));
        rushBuyView.setShowMoreText(getString(R.string.show_more));
        // The rush buy view has no click listener yet; showRushBuy adds one when data arrives,
        // because the show-more tap needs that RushBuyDTO.
        productAdapter.setShowMoreExtraView(rushBuyView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.nav_menu_home);
        AnalyticsTracker.sendAppView(getScreenName());

        // The presenter gets one of each request implementation for its sections.
        presenter = new HomePresenter(this, new ProductListRequestImpl(), new CurationEntryRequestImpl(),
                new HotTagsRequestImpl(), new RandomParagraphRequestImpl(), new EventNewsRequestImpl(),
                new EventNewsListRequestImpl(), new EventNewsTaskImpl());
        // Starts every section at once: the base data, the first product page, then the paragraph,
        // hot tag and rush buy sections with false (not user-asked), the event news and the push
        // permission check. Each answer returns through a HomeView method.
        presenter.loadAll();
        presenter.loadMoreProducts();
        presenter.refreshRandomParagraphs(false);
        presenter.refreshHotTags(false);
        presenter.refreshRushBuyList(false);
        presenter.refreshEventNews();
        presenter.checkFcmPermission();

        // A link handed on by the splash opens over the home screen after the loads have started,
        // so home is beneath it when the user goes back.
        String externalUrl = getIntent().getStringExtra("external_url");
        if (!TextUtils.isEmpty(externalUrl)) {
            openWeb(externalUrl);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_action, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // Search goes through the presenter, while the QR scanner opens directly.
            presenter.onHeaderSearch();
            return true;
        } else if (id == R.id.action_qrscanner) {
            startActivity(new Intent(this, QRScannerActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only with the drawer closed does it leave the screen.
        if (getDrawerLayout() != null && getDrawerLayout().isDrawerOpen(Gravity.START)) {
            getDrawerLayout().closeDrawer(Gravity.START);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // presenter is only set once onCreate gets past super.onCreate, hence the null check.
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    private void openWeb(String url) {
        // Null or empty links are dropped here, so callers can pass server values unchecked.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("needBack", true);
        startActivity(intent);
    }

    private void openHotTags() {
        // Two parallel arrays, one entry per tag at the same index. With no tags loaded, both are
        // empty and the tag page still opens.
        String[] keywords = new String[hotTags.size()];
        String[] pictures = new String[hotTags.size()];
        for (int i = 0; i < hotTags.size(); i++) {
            keywords[i] = hotTags.get(i).getKeyword();
            pictures[i] = hotTags.get(i).getPicUrl();
        }
        Intent intent = new Intent(this, HotTagMoreActivity.class);
        intent.putExtra("Show_Hot_Tag", keywords);
        intent.putExtra("Show_Hot_Pic", pictures);
        startActivity(intent);
    }

    private void openCurations(List<EventInfoDTO> list, int index) {
        Intent intent = new Intent(this, EventTabActivity.class);
        // Copied into an ArrayList, so the extra has that concrete list type whatever List
        // implementation was passed in.
        intent.putExtra("CurationList_arg", new ArrayList<>(list));
        intent.putExtra("CurationList_Position_arg", index);
        startActivity(intent);
    }

    // HomeView

    @Override
    public void setEventBanners(List<EventInfoDTO> list) {
        // Null becomes an empty list, so the TempDataStore entry and the banner view never get
        // null.
        banners = list == null ? new ArrayList<EventInfoDTO>() : list;
        // EventInfoListActivity ("all banners") reads them from here.
        TempDataStore.putTempData("homeBanner", banners);
        bannerView.setBannersData(banners, -1);
    }

    @Override
    public void onBannerClicked(EventInfoDTO event) {
        if (event == null) {
            return;
        }
        Intent intent = new Intent(this, EventTabActivity.class);
        intent.putExtra("Event_eventId_arg", event.getEventId());
        intent.putExtra("Event_event_type", event.getType());
        startActivity(intent);
    }

    @Override
    public void appendProducts(List<ProductDTO> newProducts) {
        // Each page is appended to the shared list, and the adapter is handed the whole list
        // again.
        products.addAll(newProducts);
        productAdapter.setProducts(products);
    }

    @Override
    public void showEmptyState() {
        // The footer switches to its empty style with the no-deals text, followed by a full
        // refresh.
        productAdapter.setFooterEmpty(true);
        productAdapter.setFooterText(getString(R.string.home_no_deals));
        productAdapter.notifyDataSetChanged();
    }

    @Override
    public void onProductClicked(ProductDTO product) {
        Intent intent = new Intent(this, ProductContentNewActivity.class);
        // The deal id goes over as the UUID's string form under "bid".
        intent.putExtra("bid", product.getId().toString());
        startActivity(intent);
    }

    @Override
    public void showNetworkError() {
        showInformation(InformationType.RpcFailed);
    }

    @Override
    public void setEventList(List<EventInfoDTO> list) {
        // Same null-to-empty rule as the banners; the adapter places these events between the
        // product groups.
        events = list == null ? new ArrayList<EventInfoDTO>() : list;
        productAdapter.setEvents(events);
    }

    @Override
    public void showRandomParagraphs(List<ParagraphDTO> paragraphs) {
        // A null list is ignored here and the view keeps its earlier paragraphs; otherwise the
        // view gets its own copy.
        if (paragraphs != null) {
            paragraphView.setParagraphData(new ArrayList<>(paragraphs));
        }
    }

    @Override
    public void showRandomParagraphsList(List<ParagraphDTO> paragraphs) {
        paragraphView.setParagraphData(new ArrayList<>(paragraphs));
    }

    @Override
    public void showRecommendItems(List<ChannelConfig> results) {
        channelView.setChannelData(results);
    }

    @Override
    public void showHotTagsTop(List<HotTagsDTO> tags) {
        // Top and bottom tag answers both feed the same view and both replace hotTags; whichever
        // comes last wins.
        showHotTagsBottom(tags);
    }

    @Override
    public void showHotTagsBottom(List<HotTagsDTO> tags) {
        hotTags = tags == null ? new ArrayList<HotTagsDTO>() : tags;
        hotTagView.setTagData(new ArrayList<>(hotTags));
    }

    @Override
    public void showRushBuyNow(RushBuyDTO rushBuy) {
        // All four rush buy phases render through showRushBuy. Each call replaces the data and the
        // show-more target, so the last phase delivered is the one shown.
        showRushBuy(rushBuy);
    }

    @Override
    public void showRushBuyEndingSoon(RushBuyDTO rushBuy) {
        showRushBuy(rushBuy);
    }

    @Override
    public void showRushBuyNext(RushBuyDTO rushBuy) {
        showRushBuy(rushBuy);
    }

    @Override
    public void showRushBuyUpcoming(RushBuyDTO rushBuy) {
        showRushBuy(rushBuy);
    }

    private void showRushBuy(final RushBuyDTO rushBuy) {
        // With no DTO or no deal list, the view keeps its earlier data and listener.
        if (rushBuy == null || rushBuy.getDealList() == null) {
            return;
        }
        rushBuyView.setRushBuyData(new ArrayList<>(rushBuy.getDealList()));
        rushBuyView.setActionClickListener(new ShowMoreView.ActionClickListener<ProductDTO>() {
            @Override
            public void onShowMoreClick() {
                Intent intent = new Intent(HomeActivity.this, RushBuyActivity.class);
                // Show-more passes this whole rush buy answer to the rush buy screen, while an
                // item tap goes through the presenter like any product.
                intent.putExtra("rushBuyData", rushBuy);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int position, ProductDTO data) {
                presenter.onProductSelected(data);
            }
        });
    }

    @Override
    public void showEventNews(EventNewsDTO eventNews) {
        // The listener closes the dialog before opening the news link, so going back from the web
        // view returns to home without it.
        if (coverDialog == null) {
            coverDialog = new CoverDialog(this, new CoverDialog.OnCoverClickListener() {
                @Override
                public void onCoverClick(EventNewsDTO event) {
                    coverDialog.dismiss();
                    if (event != null) {
                        openWeb(event.getLinkUrl());
                    }
                }
            });
        }
        // The dialog is first given the news item, then displayed.
        coverDialog.show(eventNews);
        coverDialog.show();
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void releaseResources() {
        // Frees the banner, curation and floating button images; the cover dialog is dismissed
        // only if it is showing.
        bannerView.release();
        curationEntryView.releaseImages();
        buttonController.releaseImages();
        if (coverDialog != null && coverDialog.isShowing()) {
            coverDialog.dismiss();
        }
    }

    @Override
    public void showProductLoadError() {
        // The error text replaces the footer's loading text, and a toast also tells the user.
        productAdapter.setFooterText(getString(R.string.home_load_failed));
        productAdapter.notifyDataSetChanged();
        Toast.makeText(this, R.string.home_load_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showCurationButtons(List<AppConfigDTO.CurationEntryButtonInfoDTO> buttons) {
        // The same button list fills the curation entry row and loads the floating button icons,
        // which is where the banner slots' links come from.
        curationEntryView.setCurationData(buttons);
        buttonController.loadButtonIcons(buttons, this);
    }

    @Override
    public void showNotificationPrompt() {
        // Both buttons pass the choice to the presenter, so declining is recorded as well as
        // enabling.
        new AlertDialog.Builder(this)
                .setTitle(R.string.home_push_title)
                .setMessage(R.string.home_push_message)
                .setPositiveButton(R.string.home_push_enable, (d, w) -> presenter.setFcmEnabled(true))
                .setNegativeButton(R.string.home_push_not_now, (d, w) -> presenter.setFcmEnabled(false))
                .show();
    }

    @Override
    public void hideHeader() {
        // Jumps the list to its second adapter position, taking the first one off screen.
        productList.scrollToPosition(1);
    }

    @Override
    public void onChannelSelected(ChannelEnum channel) {
        // RFCard opens the membership card screen and every other channel opens ChannelActivity.
        // Both get the channel and area 0.
        Intent intent = new Intent(this, channel == ChannelEnum.RFCard ? MembershipCardHomeActivity.class : ChannelActivity.class);
        intent.putExtra("ChannelActivity.Channel", channel);
        intent.putExtra("ChannelActivity.Area", 0);
        startActivity(intent);
    }

    @Override
    public void onSearchClicked() {
        startActivity(new Intent(this, SearchActivity.class));
    }

    /** A product page is being asked for; the footer shows the loading text meanwhile. */
    @Override
    public void onResult(String message, boolean noMorePages) {
        // The message is not used; only noMorePages decides between the end text and the loading
        // text.
        if (noMorePages) {
            productAdapter.setFooterText(getString(R.string.list_footer_end));
        } else {
            productAdapter.setFooterText(getString(R.string.list_footer_still_Loading));
        }
        productAdapter.notifyDataSetChanged();
    }

    /** A product page has been answered; the footer text set by onResult stays. */
    @Override
    public void onCancel() {
    }
}
