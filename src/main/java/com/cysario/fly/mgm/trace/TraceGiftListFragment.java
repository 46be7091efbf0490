/*
 * Shows a searchable, pull-to-refresh list of gift records and acts as the view for a presenter
 * that is created in onActivityCreated from the list kept in the fragment's arguments. The
 * presenter calls showGifts, which keeps the full list in allGifts, writes it back into the
 * arguments and hands it to the adapter. Typing in the search box schedules filterRunnable, which
 * builds a filtered list from allGifts and passes it to the adapter. Clicks on items, item actions
 * and retry go to the presenter, and a sort dialog maps each option index to one of the
 * presenter's four ordering calls.
 */
package com.cysario.fly.mgm.trace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.mgm.EdgeSpacingDecoration;
import com.cysario.fly.mgm.OptionDialogBuilder;
import com.cysario.fly.mgm.trace.model.FriendDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 禮物到哪兒列表
 *
 */
public class TraceGiftListFragment extends BaseVuFragment implements TraceGiftView {
    /**
     * Null until onActivityCreated, so every caller either checks for null or relies on the
     * surrounding catch to log the failure.
     */
    TraceGiftPresenter presenter;

    private GiftListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private android.support.v7.app.c optionDialog;

    private TextView emptyText;
    private SwipeRefreshLayout refreshLayout;

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private Handler handler;
    /**
     * Full list from the last showGifts call; filterGifts reads it and never changes it.
     */
    private List<TraceGiftDTO> allGifts;
    private List<TraceGiftDTO> filteredGifts;

    /**
     * The gifts list must be an ArrayList or null because it is cast, and getArguments() must
     * already return a Bundle here, since setGiftArguments writes into it without a null check.
     */
    public static TraceGiftListFragment newInstance(int themeId, List<TraceGiftDTO> gifts) {
        // Initialize
        TraceGiftListFragment f = new TraceGiftListFragment();
        f.setPageTheme(themeId);

        // Add argument
        f.setGiftArguments((ArrayList<TraceGiftDTO>) gifts);

        return f;
    }

    /**
     * An empty or null search returns a shallow clone of allGifts. Otherwise the passed
     * filteredGifts list is cleared and refilled, so the returned list can be the same object the
     * adapter already holds. If allGifts is null or not an ArrayList, the exception is logged and
     * the passed filteredGifts is returned as it was.
     */
    private List<TraceGiftDTO> filterGifts(List<TraceGiftDTO> allGifts, List<TraceGiftDTO> filteredGifts, String searchText) {
        try {
            if (StringUtils.isNullOrEmpty(searchText)) {
                return (ArrayList) (((ArrayList) allGifts).clone());
            }
            if (filteredGifts == null) {
                filteredGifts = new ArrayList<>();
            } else {
                filteredGifts.clear();
            }

            // Both the search text and each compared field are upper-cased with the default
            // locale, so matching ignores case. For example, "ab" becomes "AB" and matches an item
            // name "Cable".
            searchText = searchText.toUpperCase(Locale.getDefault());
            for (TraceGiftDTO gift : allGifts) {
                // A per-gift try, so a gift with a null name, info or receiver list is logged and
                // left out without stopping the loop.
                try {
                    boolean matchItemName = gift.getGiftInfo().getItemName().toUpperCase(Locale.getDefault()).contains(searchText)
                            || gift.getGiftInfo().getName().toUpperCase(Locale.getDefault()).contains(searchText);
                    boolean matchFriend = false;
                    // Receivers are checked only when the names did not match, and the loop stops
                    // at the first receiver whose name or value contains the text.
                    for (int i = 0; !matchItemName && !matchFriend && i < gift.getReceiverList().size(); i++) {
                        FriendDTO receiver = gift.getReceiverList().get(i);
                        matchFriend = receiver.getName().toUpperCase(Locale.getDefault()).contains(searchText)
                                || receiver.getValue().toUpperCase(Locale.getDefault()).contains(searchText);
                    }
                    if (matchItemName || matchFriend) {
                        filteredGifts.add(gift);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return filteredGifts;
    }

    GiftListAdapter.GiftItemListener itemListener = new GiftListAdapter.GiftItemListener() {
        @Override
        public boolean isPositionVisible(int position) {
            // Visible means the position lies in the inclusive range returned by the layout
            // manager's n() and p() calls.
            return position >= layoutManager.n() && position <= layoutManager.p();
        }

        @Override
        public void onGiftClick(int position, TraceGiftDTO item) {
            try {
                // Before onActivityCreated the presenter is null; the resulting exception is
                // logged and the click is dropped.
                presenter.onGiftClicked(position, item);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void onGiftActionClick(int position, TraceGiftDTO item) {
            try {
                presenter.onGiftActionClicked(position, item);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                presenter.retry();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    View.OnClickListener searchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("禮物到哪兒列表", "點擊搜尋框");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };


    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            try {
                // This only records the text; the comparison and scheduling happen in
                // afterTextChanged.
                searchText = s.toString();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // Scheduling happens only when the text differs from the last scheduled value, so
                // an edit that leaves the text unchanged posts nothing.
                if (!lastSearchText.equals(searchText)) {
                    lastSearchText = searchText;
                    if (handler == null) {
                        // Created lazily on the first real change, on the thread that runs the
                        // watcher; onDestroy clears it so that a later change makes a new one.
                        handler = new Handler();
                    }
                    // Earlier posts are not removed. Typing three characters within 200 ms runs
                    // the filter three times, and each run reads lastSearchText when it runs, so
                    // all three filter by the latest text.
                    handler.postDelayed(filterRunnable, 200);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Both fields start as "" so that equals in afterTextChanged never meets null.
     */
    private String searchText = "";
    private String lastSearchText = "";

    private Runnable filterRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // The runnable filters by lastSearchText, the value that was last scheduled.
                filteredGifts = filterGifts(allGifts, filteredGifts, lastSearchText);
                adapter.setFilteredGifts(filteredGifts);
                adapter.f();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = createThemedInflater(getActivity(), getPageTheme()).
                inflate(R.layout.mgm_giftlist_trace_fragment, container, false);

        setRootView(view);

        try {
            searchEdit = (EditText) findView(R.id.et_search);
            searchEdit.addTextChangedListener(searchWatcher);
            searchEdit.setOnClickListener(searchClickListener);

            refreshLayout = (SwipeRefreshLayout) findView(R.id.srl_giftlist);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));

            // A pull gesture reloads through the presenter; the null check covers a pull before
            // onActivityCreated has created it.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        if (presenter != null) {
                            presenter.loadGifts();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            emptyText = (TextView) findView(R.id.tv_empty);

            recyclerView = (RecyclerView) findView(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);

            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());

            EdgeSpacingDecoration decoration = new EdgeSpacingDecoration(
                    0,
                    0,
                    (int) getResources().getDimension(R.dimen.paddingItemDecorationEdge));

            recyclerView.a(decoration);

            adapter = new GiftListAdapter(getResources(), itemListener, true);

            recyclerView.setAdapter(adapter);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // The starting list comes from the "data" argument, either the one set by newInstance
            // or the last list written by showGifts, so a fragment rebuilt from its arguments
            // starts from the last list it showed.
            presenter = new TraceGiftPresenterImpl(this, ServiceLocator.getTraceGiftService(), getGiftArguments());
            presenter.loadGifts();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            if (handler != null) {
                // Drops pending filter runs so that none touches the adapter after the fragment is
                // destroyed.
                handler.removeCallbacks(filterRunnable);
                handler = null;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showGifts(List<TraceGiftDTO> allGifts) {
        try {
            this.allGifts = allGifts;
            // Stops the pull-to-refresh spinner and clears the RpcFailed message that
            // showLoadError may have shown.
            refreshLayout.setRefreshing(false);
            FlyBaseActivity.InformationType e = FlyBaseActivity.InformationType.RpcFailed;
            dismissInformation(e);
            // Keeps the arguments in step with the shown list, which onActivityCreated passes to a
            // new presenter.
            setGiftArguments((ArrayList<TraceGiftDTO>) allGifts);
            adapter.setGifts(allGifts);
            adapter.f();

            // 空字樣
            if (allGifts.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }


    }

    @Override
    public void openProduct(String bid) {
        try {
            Intent intent = new Intent(getActivity(), ProductContentNewActivity.class);
            // A null bid throws here; the exception is logged and no activity starts.
            intent.putExtra("bid", bid.toString());
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openDetail(TraceGiftDTO item, String sendTime) {
        try {
            Intent intent = new Intent(getActivity(), MgmGiftTraceDetailActivity.class);
            intent.putExtra("orderGuid", item.getOrderGuid());
            intent.putExtra("giftInfo", item.getGiftInfo());
            intent.putExtra("sendTime", sendTime);
            startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showSortDialog() {
        try {
            // The dialog is built once and reused, so the option labels are read from resources
            // only on the first call.
            if (optionDialog == null) {
                optionDialog = new OptionDialogBuilder(getActivity())
                        .create(getString(R.string.mgm_option_title)
                                , getString(R.string.mgm_option_ordertype)
                                , getResources().getStringArray(R.array.mgm_wheregiftlist_order)
                                , getString(R.string.dialog_ok_confirm)
                                , new OptionDialogBuilder.OptionSelectListener() {
                                    @Override
                                    public void onOptionSelected(int choosedIndex) {
                                        // Indexes 0 to 3 follow the order of the
                                        // mgm_wheregiftlist_order array; any other index does
                                        // nothing.
                                        switch (choosedIndex) {
                                            case 0:
                                                presenter.orderByFirstOption();
                                                break;
                                            case 1:
                                                presenter.orderBySecondOption();
                                                break;
                                            case 2:
                                                presenter.orderByThirdOption();
                                                break;
                                            case 3:
                                                presenter.orderByFourthOption();
                                                break;
                                        }
                                    }
                                });
            }
            // A dialog that is already showing is dismissed and shown again instead of being
            // stacked.
            if (optionDialog.isShowing()) {
                optionDialog.dismiss();
            }
            optionDialog.show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showLoadError() {
        try {
            refreshLayout.setRefreshing(false);
            // showGifts dismisses this RpcFailed message on the next successful load.
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * 設置參數
     */
    public void setGiftArguments(ArrayList<TraceGiftDTO> presenters) {
        // A null list is stored as an EmptyDTO marker under "data".
        if (presenters == null) {
            getArguments().putSerializable("data", new EmptyDTO());
        } else {
            getArguments().putSerializable("data", presenters);
        }
    }

    /**
     * 取得參數
     */
    public ArrayList<TraceGiftDTO> getGiftArguments() {
        Serializable data = getArguments().getSerializable("data");
        // An EmptyDTO marker and a missing entry both come back as null; anything else is cast to
        // the list type.
        if (data == null || !(data instanceof EmptyDTO)) {
            return (ArrayList<TraceGiftDTO>) data;
        } else {
            return null;
        }
    }
}
