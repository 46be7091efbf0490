/*
 * Shows the user's sendable gifts in a list. When there are none, it falls back to an empty-state
 * panel, which holds either plain texts or a header banner, plus a two-column grid of recommended
 * products. onCreateView binds the views and adapters, and onActivityCreated builds a
 * GiftListPresenter with this fragment as its view and starts the first load. From then on the
 * presenter drives the show and open methods below. Pull-to-refresh, taps on gifts and
 * recommendations, and sort choices are all forwarded to that presenter. The most recently shown
 * gift list is kept in the fragment's arguments under "giftData".
 */
package com.cysario.fly.mgm.send;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.mgm.EdgeSpacingDecoration;
import com.cysario.fly.mgm.OptionDialogBuilder;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderDTO;
import com.cysario.fly.mgm.send.model.GiftListHeaderItemDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class SendGiftListFragment extends BaseVuFragment implements GiftListView {

    /**
     * Null until onActivityCreated, which runs after onCreateView; the refresh listener checks for
     * null, and the other listeners rely on their catch blocks.
     */
    GiftListPresenter presenter;
    private GiftAdapter giftAdapter;
    RecommendProductAdapter recommendAdapter;

    private NestedScrollView emptyScrollView;
    private RelativeLayout emptyLayout;
    private ImageView headerBackground;
    private TextView emptyHeaderContent;
    private TextView emptyText;
    private TextView emptyDescText;
    private TextView recommendText;
    private RecyclerView recommendRecyclerView;
    private RecyclerView giftRecyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Sort dialog, built on the first showSortOptions call and reused for every later one.
     */
    private android.support.v7.app.c optionDialog;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Seeds "giftData" with an EmptyDTO placeholder; saveGiftList overwrites it with the real list
     * once showGiftList runs.
     */
    public static SendGiftListFragment newInstance(int theme) {
        SendGiftListFragment fragment = new SendGiftListFragment();
        fragment.setPageTheme(theme);
        fragment.getArguments().putSerializable("giftData", new EmptyDTO());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater localInflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflates with a themed inflater built from the page theme given to newInstance, not with
        // the inflater passed in, so the layout picks up that theme.
        LayoutInflater inflater = createThemedInflater(getActivity(), getPageTheme());

        View view = inflater.inflate(R.layout.mgm_giftlist_send_fragment, container, false);
        setRootView(view);

        // A failure while binding views is only logged, and the partly wired view is still
        // returned.
        try {

            refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_giftlist);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        if (presenter != null) {
                            // A null argument matches the initial load made in onActivityCreated.
                            presenter.loadGifts(null);
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
            emptyLayout = (RelativeLayout) view.findViewById(R.id.rl_giftlist_empty);
            headerBackground = (ImageView) view.findViewById(R.id.iv_giftlist_header_bg);
            emptyHeaderContent = (TextView) view.findViewById(R.id.tv_giftlist_header_content_empty);

            emptyScrollView = (NestedScrollView) findView(R.id.sv_empty);
            emptyText = (TextView) findView(R.id.tv_empty);
            emptyDescText = (TextView) findView(R.id.tv_empty_desc);
            recommendText = (TextView) findView(R.id.tv_empty_recommend);
            recommendRecyclerView = (RecyclerView) findView(R.id.rv_empty_recommend);
            giftRecyclerView = (RecyclerView) findView(R.id.recyclerView);

            // All empty-state pieces start hidden; showGiftList decides which to reveal once data
            // arrives.
            emptyScrollView.setVisibility(View.GONE);

            GridLayoutManager recommendLayoutManager = new GridLayoutManager(getActivity(), 2);
            recommendLayoutManager.c(true);

            recommendRecyclerView.setLayoutManager(recommendLayoutManager);
            recommendRecyclerView.setItemAnimator(new DefaultItemAnimator());
            recommendAdapter = new RecommendProductAdapter();
            // itemClickListener is a field initializer, so it already exists when this line runs
            // even though it is declared further down.
            recommendAdapter.setOnItemClickListener(itemClickListener);
            recommendRecyclerView.setAdapter(recommendAdapter);

            emptyText.setVisibility(View.GONE);
            emptyDescText.setVisibility(View.GONE);
            recommendText.setVisibility(View.GONE);
            recommendRecyclerView.setVisibility(View.GONE);

            giftRecyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            giftRecyclerView.setLayoutManager(layoutManager);
            giftRecyclerView.setItemAnimator(new DefaultItemAnimator());

            EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(0, 0, (int) getResources().getDimension(R.dimen.paddingItemDecorationEdge));
            giftRecyclerView.addItemDecoration(decoration);

            // giftItemListener is also a field initializer and is therefore non-null here.
            giftAdapter = new GiftAdapter(giftItemListener, true);
            giftRecyclerView.setAdapter(giftAdapter);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return view;
    }

    /**
     * Passes the tapped grid position to the presenter unchanged, unlike the gift list, which
     * shifts it by one.
     */
    RecommendProductAdapter.OnItemClickListener itemClickListener = new RecommendProductAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(int position) {

            try {
                presenter.onRecommendClick(position);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The presenter gets this fragment as its view plus the shared API client and
            // preferences, and the first load starts right away.
            presenter = new GiftListPresenterImpl(this, ServiceLocator.getApiClient(), ServiceLocator.getPreferences());

            presenter.loadGifts(null);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Puts a server color into a form Color.parseColor accepts: null becomes "#000000", "ff8800"
     * becomes "#ff8800" and "#ff8800" is returned unchanged. Only a '#' at index 0 counts, so
     * "a#b" becomes "#a#b".
     */
    private String normalizeColor(String color) {
        if (color == null) {
            return "#000000";
        } else {
            return (color.indexOf("#") == 0) ? color : "#" + color;
        }
    }

    @Override
    public void showGiftList(List<SendableGiftDTO> data, GiftListHeaderDTO header) {

        try {

            // Stops the refresh spinner and clears any earlier load-failure notice before the new
            // data is shown.
            refreshLayout.setRefreshing(false);
            dismissInformation(FlyBaseActivity.InformationType.RpcFailed);
            // Stores the list before rendering, replacing the EmptyDTO placeholder from
            // newInstance.
            saveGiftList(data);

            // The adapter receives the header and gifts even when the list is empty, though the
            // list view is then hidden.
            giftAdapter.setHeader(header);
            giftAdapter.setGifts(data);
            giftAdapter.notifyDataSetChanged();

            // Three outcomes. No gifts and no header shows the plain empty texts; no gifts with a
            // header shows the banner from header style 1; any gifts shows only the list. The
            // recommendation views are hidden only in the last case, so in the empty cases they
            // keep whatever showRecommendProducts set.
            if (StringUtils.isNullOrEmpty(data)) {

                if (header == null) {
                    emptyScrollView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyDescText.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyScrollView.setVisibility(View.VISIBLE);
                    emptyText.setVisibility(View.GONE);
                    emptyDescText.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);

                    GiftListHeaderItemDTO item = header.getStyle1();
                    emptyHeaderContent.setText(item.getContent());
                    // If the color still fails to parse, the exception skips the image load below
                    // and is logged by the outer catch.
                    emptyHeaderContent.setTextColor(Color.parseColor(normalizeColor(item.getTextColor())));

                    ImageLoader loader = new ImageLoader();
                    loader.display(headerBackground.getContext(), item.getImageUrl(), headerBackground, 0, false);
                }

                giftRecyclerView.setVisibility(View.GONE);

            } else {

                emptyScrollView.setVisibility(View.GONE);
                emptyText.setVisibility(View.GONE);
                emptyDescText.setVisibility(View.GONE);
                recommendText.setVisibility(View.GONE);
                recommendRecyclerView.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                giftRecyclerView.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showRecommendProducts(List<ProductDTO> data) {
        try {
            dismissInformation(FlyBaseActivity.InformationType.RpcFailed);
            // Makes the recommendation heading and grid visible; showGiftList hides them again
            // once a non-empty list arrives.
            recommendText.setVisibility(View.VISIBLE);
            recommendRecyclerView.setVisibility(View.VISIBLE);
            recommendAdapter.setProducts(data);
            recommendAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openProductDetail(ProductDTO product) {
        try {
            Context context = getActivity();
            Intent intent = new Intent(context, ProductContentNewActivity.class);
            // The product id goes to the detail screen as a string under the "bid" extra key.
            intent.putExtra("bid", product.getId().toString());
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openProductDetailById(String productId) {
        try {

            Context context = getActivity();
            Intent intent = new Intent(context, ProductContentNewActivity.class);
            // Uses the same "bid" extra key as openProductDetail.
            intent.putExtra("bid", productId.toString());
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    GiftAdapter.GiftItemCallback giftItemListener = new GiftAdapter.GiftItemCallback() {
        @Override
        public void onItemClick(int position) {
            try {
                // Adapter positions are one ahead of the presenter's gift indexes, so a tap on
                // adapter position 1 reports gift 0.
                presenter.onGiftClick(position - 1);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onItemLongClick(int position) {
            try {
                // Applies the same one-position shift as onItemClick.
                presenter.onGiftLongClick(position - 1);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public boolean isVisible(int position) {

            // True only when position lies inclusively between the two bounds read from the list's
            // layout manager.
            return (position >= layoutManager.n() && position <= layoutManager.p()) ? true : false;
        }
    };

    @Override
    public void showSendTypeSelector(SendableGiftDTO selectedItem, List<SendableGiftDTO> allGifts) {
        try {

            // Hands the chosen gift and the whole list to the send-type step; the list is cast to
            // ArrayList so it can be stored as a serializable argument.
            SendGiftSelectTypeFragment fragment = SendGiftSelectTypeFragment.newInstance(selectedItem, (ArrayList) allGifts, getPageTheme());

            // The next fragment shares this fragment's loading state and replaces it through
            // FragmentNavigator, with the current action bar title passed along.
            fragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());

            // The title is switched after the replace so it names the send-type step.
            setActionBarTitleRes(R.string.mgm_selectsendtype_title);

            if (getActivity() instanceof FlyBaseNavigationActivity) {

                android.support.v7.app.a actionBar = ((FlyBaseNavigationActivity) getActivity()).l();
                if (actionBar != null) {
                    actionBar.a(false);
                    // A back click goes through the activity's normal back handling, and is
                    // skipped while isUnavailable() returns true.
                    actionBar.a(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (!isUnavailable()) {
                                    getActivity().onBackPressed();
                                }
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    });
                }

                getActionBar().b(true);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showLoadError() {

        try {

            refreshLayout.setRefreshing(false);
            // Shows the load-failure notice that showGiftList and showRecommendProducts dismiss on
            // success, plus a short toast.
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
            Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showSortOptions() {
        try {

            // The dialog is built once; later calls only show it again.
            if (optionDialog == null) {
                OptionDialogBuilder dialogBuilder = new OptionDialogBuilder(getActivity());
                optionDialog = dialogBuilder.build(getString(R.string.mgm_option_title),
                        getString(R.string.mgm_option_ordertype),
                        getResources().getStringArray(R.array.mgm_sendgiftlist_order),
                        getString(R.string.dialog_ok_confirm), new OptionDialogBuilder.OptionSelectListener() {
                            @Override
                            public void onOptionSelected(int index) {
                                // Indexes follow the order of the mgm_sendgiftlist_order array: 0
                                // is name, 1 price, 2 popularity and 3 newest, and any other index
                                // does nothing.
                                switch (index) {
                                    case 0:
                                        try {
                                            presenter.sortByName();
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }
                                        break;

                                    case 1:
                                        try {
                                            presenter.sortByPrice();
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }
                                        break;

                                    case 2:
                                        try {
                                            presenter.sortByPopularity();
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }
                                        break;

                                    case 3:
                                        try {
                                            presenter.sortByNewest();
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }
                                        break;
                                }
                            }
                        });
            }

            // An open dialog is dismissed first, so every call ends with the dialog freshly shown.
            if (optionDialog.isShowing()) {
                optionDialog.dismiss();
            }

            optionDialog.show();

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Overwrites "giftData" with the latest list; a failing cast or put is only logged.
     */
    public void saveGiftList(List<SendableGiftDTO> data) {
        try {
            getArguments().putSerializable("giftData", (ArrayList) data);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Click handler that asks the presenter to reload.
     */
    View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                presenter.reload();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };
}
