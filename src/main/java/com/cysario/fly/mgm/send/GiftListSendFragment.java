/*
 * Shows the sendable-gift list screen and implements GiftListView for GiftListPresenterImpl.
 * onCreateView builds a swipe-refresh gift list plus a hidden empty-state area holding a header
 * layout and a two-column recommendation grid. onActivityCreated then creates the presenter and
 * asks it for a full load, and the presenter's callbacks decide which of these areas is visible.
 * Pull-to-refresh repeats the full load, a send tap replaces this fragment with SendTypeFragment,
 * and a recommendation tap starts the product detail activity. Every gift list shown is also
 * written into the fragment arguments under giftData.
 */
package com.cysario.fly.mgm.send;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderItemDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class GiftListSendFragment extends ProgressFragment implements GiftListView {

    private RecyclerView giftList;
    private GiftListAdapter giftAdapter;
    private NestedScrollView emptyScrollView;
    private RelativeLayout emptyLayout;
    private ImageView headerImage;
    private TextView headerContent;
    private LinearLayoutManager layoutManager;
    private TextView emptyTitle;
    private TextView emptyDesc;
    private TextView emptyRecommendTitle;
    private RecyclerView emptyRecommendList;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Assigned in onActivityCreated, so it is null between onCreateView and then. The click
     * listeners below rely on their catch blocks for that window.
     */
    GiftListPresenter presenter;
    ProductGridAdapter recommendAdapter;

    /**
     * giftData starts as an EmptyDTO; saveGiftData overwrites it with the gift list each time
     * showGiftList runs.
     */
    public static GiftListSendFragment newInstance(int pageTheme) {
        GiftListSendFragment fragment = new GiftListSendFragment();
        fragment.setPageTheme(pageTheme);
        fragment.getArguments().putSerializable("giftData", new EmptyDTO());
        return fragment;
    }

    /**
     * Normalizes a server color for Color.parseColor. For example, "ff0000" becomes "#ff0000",
     * "#ff0000" is returned unchanged, and null yields "#000000". Only a leading '#' counts:
     * "ab#cd" becomes "#ab#cd".
     */
    private String toHexColor(String colorString) {
        String resultString = "#000000";
        if (colorString == null) {
            return resultString;
        }

        if (colorString.indexOf("#") == 0) {
            resultString = colorString;
        } else {
            resultString = "#" + colorString;
        }

        return resultString;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createThemedInflater(getActivity(), getPageTheme()).inflate(R.layout.mgm_giftlist_send_fragment, container, false);
        setRootView(view);
        try {
            // setup views
            refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.srl_giftlist);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        // presenter is only assigned in onActivityCreated below; until then it is null and a
                        // pull-to-refresh does nothing.
                        GiftListPresenter currentPresenter = presenter;
                        if (currentPresenter != null) {
                            currentPresenter.loadGifts(null);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            });
            emptyLayout = view.findViewById(R.id.rl_giftlist_empty);
            headerImage = view.findViewById(R.id.iv_giftlist_header_bg);
            headerContent = view.findViewById(R.id.tv_giftlist_header_content_empty);
            emptyScrollView = (NestedScrollView) findCachedView(R.id.sv_empty);
            emptyTitle = (TextView) findCachedView(R.id.tv_empty);
            emptyDesc = (TextView) findCachedView(R.id.tv_empty_desc);
            emptyRecommendTitle = (TextView) findCachedView(R.id.tv_empty_recommend);
            emptyRecommendList = (RecyclerView) findCachedView(R.id.rv_empty_recommend);

            giftList = (RecyclerView) findCachedView(R.id.recyclerView);

            // Every empty-state view starts hidden; showGiftList and showRecommend decide which
            // ones become visible.
            emptyScrollView.setVisibility(View.GONE);

            GridLayoutManager gm = new GridLayoutManager(getActivity(), 2);
            gm.setAutoMeasureEnabled(true);
            emptyRecommendList.setLayoutManager(gm);
            emptyRecommendList.setItemAnimator(new DefaultItemAnimator());
            recommendAdapter = new ProductGridAdapter();
            // recommendClickListener is a field initializer, so it already exists when this line
            // runs even though it is declared further down. The same holds for giftItemListener
            // below.
            recommendAdapter.setItemClickListener(recommendClickListener);
            emptyRecommendList.setAdapter(recommendAdapter);

            emptyTitle.setVisibility(View.GONE);
            emptyDesc.setVisibility(View.GONE);
            emptyRecommendTitle.setVisibility(View.GONE);
            emptyRecommendList.setVisibility(View.GONE);

            // setHasFixedSize tells RecyclerView that adapter changes do not alter the list's own
            // size, so it can skip a relayout of the list on each update.
            giftList.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            giftList.setLayoutManager(layoutManager);
            giftList.setItemAnimator(new DefaultItemAnimator());

            PaddingItemDecoration paddingItemDecoration = new PaddingItemDecoration(0, 0, (int) getResources().getDimension(R.dimen.paddingItemDecorationEdge));

            giftList.addItemDecoration(paddingItemDecoration);
            giftAdapter = new GiftListAdapter(giftItemListener, true);
            giftList.setAdapter(giftAdapter);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return view;
    }

    /**
     * The recommendation title and grid stay visible until showGiftList receives a non-empty list.
     */
    @Override
    public void showRecommend(List<ProductDTO> products) {
        try {
            hideInformation(FlyBaseActivity.InformationType.RpcFailed);

            emptyRecommendTitle.setVisibility(View.VISIBLE);
            emptyRecommendList.setVisibility(View.VISIBLE);
            recommendAdapter.setItems(products);
            recommendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The position is passed unchanged because the grid's items are the same products list the
     * presenter stores and indexes.
     */
    ProductGridAdapter.ItemClickListener recommendClickListener = new ProductGridAdapter.ItemClickListener() {
        @Override
        public void onItemClick(int position) {
            try {
                presenter.onRecommendClick(position);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    @Override
    public void showSendDialog(SendableGiftDTO selectedGift, List<SendableGiftDTO> gifts) {
        // The ArrayList cast holds for the presenter's list, which it creates as an ArrayList. The
        // new fragment gets this fragment's pending count and page theme and replaces this
        // fragment under the current action bar title. After that, the title switches to the
        // send-type title.
        try {
            SendTypeFragment giftFragment = SendTypeFragment.newInstance(
                    selectedGift,
                    (ArrayList<SendableGiftDTO>) gifts,
                    this.getPageTheme());
            giftFragment.setPendingCount(this.getPendingCount());

            FragmentUtils.replaceFragment(getActivity(),
                    getPendingCount(),
                    giftFragment,
                    this.getActionBarTitle());

            this.setActionBarTitleRes(R.string.mgm_selectsendtype_title);
            // When the host is a navigation activity with a drawer toggle, the drawer icon becomes
            // an up arrow. Its click performs a back press unless isPageUnavailable reports true.
            if (getActivity() instanceof FlyBaseNavigationActivity) {
                final FlyBaseNavigationActivity actNav = (FlyBaseNavigationActivity) getActivity();
                final androidx.appcompat.app.ActionBarDrawerToggle toggle = actNav.getDrawerToggle();
                if (toggle != null) {
                    toggle.setDrawerIndicatorEnabled(false);
                    toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!isPageUnavailable()) {
                                    getActivity().onBackPressed();
                                }
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });
                }

                getActionBarCompat().setDisplayHomeAsUpEnabled(true);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showError() {
        try {
            // The spinner is stopped here as well as in showGiftList, so a failed pull-to-refresh
            // does not keep spinning.
            refreshLayout.setRefreshing(false);
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
            Toast.makeText((getActivity()), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Created only after onCreateView has built the views, because loadGifts(null)
            // immediately calls back into this view and starts requests whose callbacks update
            // these widgets.
            presenter = new GiftListPresenterImpl(GiftListSendFragment.this, ModelFactory.createMgmModel(), ModelFactory.createMgmSendModel());
            presenter.loadGifts(null);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showGiftList(List<SendableGiftDTO> gifts, GiftListHeaderDTO header) {
        try {
            // Also ends a pull-to-refresh, since every presenter load path finishes in this method
            // or in showError.
            refreshLayout.setRefreshing(false);
            hideInformation(FlyBaseActivity.InformationType.RpcFailed);
            saveGiftData(gifts);
            giftAdapter.setHeader(header);
            giftAdapter.setItems(gifts);
            giftAdapter.notifyDataSetChanged();

            // An empty list with no header shows the plain empty title and description. An empty
            // list with a header fills the header layout with its style1 text, text color and
            // image instead.
            if (FlyTextUtils.isListEmpty(gifts)) {
                if (header == null) {
                    emptyScrollView.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.VISIBLE);
                    emptyDesc.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);


                } else {
                    emptyScrollView.setVisibility(View.VISIBLE);
                    emptyTitle.setVisibility(View.GONE);
                    emptyDesc.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    GiftListHeaderItemDTO headerItem = header.getStyle1();
                    headerContent.setText(headerItem.getContent());
                    // Color.parseColor throws IllegalArgumentException on a string it cannot read.
                    // The catch below logs it, and the remaining lines of this method do not run.
                    headerContent.setTextColor(Color.parseColor(toHexColor(headerItem.getTextColor())));

                    ImageLoader imgLoader = new ImageLoader();
                    imgLoader.loadUrlSimple(headerImage.getContext(), headerItem.getImageUrl(), headerImage, 0, false);
                }

                giftList.setVisibility(View.GONE);

            } else {
                // A non-empty list hides every empty-state view, including the recommendations
                // left visible by showRecommend.
                emptyScrollView.setVisibility(View.GONE);
                emptyTitle.setVisibility(View.GONE);
                emptyDesc.setVisibility(View.GONE);
                emptyRecommendTitle.setVisibility(View.GONE);
                emptyRecommendList.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                giftList.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void openProductDetail(ProductDTO product) {
        try {
            Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
            // The bid extra carries the product id as a string. Catching Error as well as
            // Exception means a null id or a failed launch is logged instead of propagating.
            intent.putExtra("bid", product.getId().toString());
            startActivity(intent);
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    GiftListAdapter.Listener giftItemListener = new GiftListAdapter.Listener() {
        @Override
        public boolean canSwitchTo(int index) {
            // Accepts only rows currently on screen. For example, with first visible 2 and last
            // visible 5, index 4 returns true and index 6 returns false.
            return index >= layoutManager.findFirstVisibleItemPosition() && index <= layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onSendClick(int index) {
            try {
                // Adapter positions run one ahead of the presenter's list, so index 1 maps to
                // gifts.get(0).
                presenter.onGiftClick(index - 1);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

    };

    /**
     * Stores the list in the arguments under giftData, replacing the EmptyDTO from newInstance. A
     * list that is not an ArrayList fails the cast, and the ClassCastException is logged.
     */
    public void saveGiftData(List<SendableGiftDTO> gifts) {
        try {
            getArguments().putSerializable("giftData", (ArrayList<SendableGiftDTO>) gifts);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
