/*
 * Shows a searchable, pull-to-refresh list of gifts being traced and opens a detail screen for a
 * tapped gift. onCreateView builds the views and adapter first, and onActivityCreated then creates
 * the presenter from the list held in the fragment arguments and asks it to load. The presenter
 * answers through showGifts, showError or openGiftDetail. showGifts keeps the full list in gifts
 * and writes it back to the arguments. Typing in the search box schedules filterTask on a Handler,
 * which runs filterGifts over gifts and hands the resulting filteredGifts to the adapter.
 */
package com.cysario.fly.mgm.trace;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.PaddingItemDecoration;
import com.cysario.fly.mgm.trace.model.FriendDTO;
import com.cysario.fly.mgm.trace.model.TraceGiftDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GiftTraceListFragment extends ProgressFragment implements GiftTraceView {
    /**
     * Created in onActivityCreated, so it is null until then; the refresh listener checks for that
     * before using it.
     */
    GiftTracePresenter presenter;
    private RecyclerView recyclerView;
    private TraceGiftAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView emptyView;
    /**
     * 關鍵字搜尋輸入
     */
    private EditText searchInput;
    /**
     * 下拉更新
     */
    private SwipeRefreshLayout refreshLayout;
    private Handler handler;
    /**
     * gifts is the full list last passed to showGifts, and filteredGifts is the search result that
     * filterGifts clears and refills on each non-empty query.
     */
    private List<TraceGiftDTO> gifts, filteredGifts;

    /**
     * Passing a null list stores an EmptyDTO marker under "data", which getGifts turns back into
     * null.
     */
    public static GiftTraceListFragment newInstance(final int theme, final List<TraceGiftDTO> gifts) {
        GiftTraceListFragment fragment = new GiftTraceListFragment();
        fragment.setPageTheme(theme);
        fragment.setGifts((ArrayList<TraceGiftDTO>) gifts);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Replaces the inflater Android passed in with one built for the page theme, so the
        // inflated layout takes that theme.
        inflater = createThemedInflater(getActivity(), getPageTheme());
        //添加分頁的排版
        View rootView = inflater.inflate(R.layout.mgm_giftlist_trace_fragment, container, false);
        setRootView(rootView);
        // A failure part-way through is logged and the root view is still returned, leaving the
        // views after the failing step unset.
        try {
            searchInput = (EditText) findCachedView(R.id.et_search);
            searchInput.addTextChangedListener(searchWatcher);
            searchInput.setOnClickListener(searchClickListener);
            refreshLayout = (SwipeRefreshLayout) findCachedView(R.id.srl_giftlist);
            refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        if (presenter != null) {
                            presenter.loadGifts();
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
            emptyView = (TextView) findCachedView(R.id.tv_empty);
            recyclerView = (RecyclerView) findCachedView(R.id.recyclerView);
            recyclerView.setHasFixedSize(true);
            layoutManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            PaddingItemDecoration itemDecoration = new PaddingItemDecoration(0,0,(int) getResources().getDimension(R.dimen.paddingItemDecorationEdge));
            recyclerView.addItemDecoration(itemDecoration);
            // itemListener is a field initializer, so it already exists when the adapter is built
            // here.
            adapter = new TraceGiftAdapter(getResources(), itemListener, true);
            recyclerView.setAdapter(adapter);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null) {
                // Drops any pending delayed filter so it cannot run against the adapter after the
                // fragment is destroyed.
                handler.removeCallbacks(filterTask);
                handler = null;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Reads the list stored under "data"; the EmptyDTO marker written for a null list is mapped
     * back to null.
     */
    public ArrayList<TraceGiftDTO> getGifts() {
        Serializable items = getArguments().getSerializable("data");
        if (items != null && items instanceof EmptyDTO) {
            return null;
        } else
            return (ArrayList<TraceGiftDTO>) items;
    }


    /**
     * A null list is replaced by an EmptyDTO marker, so the "data" entry always holds a value.
     */
    public void setGifts(ArrayList<TraceGiftDTO> gifts) {
        if (gifts == null) {
            getArguments().putSerializable("data", new EmptyDTO());
        } else
            getArguments().putSerializable("data", gifts);
    }

    @Override
    public void showGifts(List<TraceGiftDTO> models) {
        try {
            gifts = models;
            refreshLayout.setRefreshing(false);
            hideInformation(FlyBaseActivity.InformationType.RpcFailed);
            // Written back to the arguments so a presenter built later in onActivityCreated starts from this
            // list. models must be an ArrayList for this cast.
            setGifts((ArrayList<TraceGiftDTO>) models);
            adapter.setItems(models);
            // Re-applies the active search at once, so reloaded data stays filtered by the text
            // already in the box.
            if (!FlyTextUtils.isNullOrEmpty(lastQuery)) {
                filterTask.run();
            }
            adapter.notifyDataSetChanged();
            // The empty message follows the full list, so a search with no matches does not show
            // it.
            if (models.size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else
                emptyView.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void showError() {
        try {
            // Stops the pull-to-refresh spinner before showing the failure notice that showGifts
            // later hides.
            refreshLayout.setRefreshing(false);
            showInformation(FlyBaseActivity.InformationType.RpcFailed);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // This runs after onCreateView, so the views and adapter exist if loadGifts calls
            // showGifts straight away with a list taken from the arguments.
            presenter = new GiftTracePresenterImpl(this, ModelFactory.createMgmTraceStatusModel(), getGifts());
            presenter.loadGifts();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Lets the adapter ask whether a row is on screen and pass row taps on to the presenter.
     */
    TraceGiftAdapter.ItemActionListener itemListener = new TraceGiftAdapter.ItemActionListener() {
        @Override
        public boolean shouldCollapse(int position) {
            // True only when position lies inside the inclusive range given by layoutManager's
            // findFirstVisibleItemPosition() and findLastVisibleItemPosition().
            return position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onGiftClick(int position, TraceGiftDTO gift) {
            try {
                // The presenter records the tap for analytics and then calls openGiftDetail on
                // this fragment.
                presenter.onGiftClick(position, gift);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * 關鍵字變動
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence seq, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence seq, int start, int before, int count) {
            try {
                // Only captures the new text; afterTextChanged decides whether to filter.
                query = seq.toString();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }

        @Override
        public void afterTextChanged(Editable e) {
            try {
                // Filtering is scheduled only when the text differs from the last query that was
                // scheduled, so a change that leaves the same text does nothing.
                if (!lastQuery.equals(query)) {
                    lastQuery = query;

                    if (handler == null) handler = new Handler();
                    // Earlier posts are not removed, but each run reads lastQuery when it
                    // executes, so every pending run filters by the newest text.
                    handler.postDelayed(filterTask, 200);
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * 搜尋。
     */
    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Sends an analytics event for each tap on the search box.
                AnalyticsTracker.sendEventNoParams("禮物到哪兒列表", "點擊搜尋框");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * 當前的搜尋關鍵字
     */
    private String query = "";
    /**
     * 前一次搜尋關鍵字
     */
    private String lastQuery = "";
    /**
     * Runs on the main thread, either from the Handler or directly from showGifts, and replaces
     * what the adapter shows with the filter result.
     */
    private Runnable filterTask = new Runnable() {
        @Override
        public void run() {
            try {
                filteredGifts = filterGifts(gifts, filteredGifts, lastQuery);
                adapter.applyGifts(filteredGifts);
                adapter.notifyDataSetChanged();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * 以關鍵字過濾禮物
     * @param input 輸入禮物
     * @param output 重複利用的資料列
     * @param query 關鍵字
     * @return 回傳過濾後的禮物。
     */
    private List<TraceGiftDTO> filterGifts(List<TraceGiftDTO> input, List<TraceGiftDTO> output, String query) {
        try {
            // An empty query returns a shallow copy of input, a new list holding the same gift
            // objects, and leaves output untouched; input must be an ArrayList for the clone.
            if (FlyTextUtils.isNullOrEmpty(query)) {
                return (ArrayList<TraceGiftDTO>) ((ArrayList<TraceGiftDTO>) input).clone();
            }

            // Otherwise the caller's previous result list is cleared and reused rather than
            // allocated again.
            if (output == null)
                output = new ArrayList<>();
            else
                output.clear();

            // Matching ignores case by uppercasing both sides in the default locale; for example,
            // query "ab" becomes "AB" and matches a receiver named "Abby" through "ABBY".
            query = query.toUpperCase(Locale.getDefault());
            boolean valid;

            for (TraceGiftDTO d : input) {
                try {
                    valid = d.getGiftInfo().getItemName().toUpperCase(Locale.getDefault()).contains(query)
                            || d.getGiftInfo().getName().toUpperCase(Locale.getDefault()).contains(query);

                    // Receivers are checked only while nothing has matched yet, and the loop stops
                    // at the first receiver whose name or value contains the query.
                    for (int i = 0; !valid && i < d.getReceiverList().size(); i++) {
                        FriendDTO item = d.getReceiverList().get(i);
                        valid = item.getName().toUpperCase(Locale.getDefault()).contains(query)
                                || item.getValue().toUpperCase(Locale.getDefault()).contains(query);
                    }
                    if (valid) {
                        output.add(d);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // If the outer block fails, whatever was added to output up to that point is returned.
        return output;
    }

    /**
     * 從presenter呼叫此方法開啟單一禮物記錄。
     * @param gift 禮物模型。
     * @param sendTimeStr 寄出時間。
     */
    @Override
    public void openGiftDetail(final TraceGiftDTO gift, final String sendTimeStr) {
        try {
            Intent intent = new Intent(getActivity(), MgmGiftTraceDetailActivity.class);
            // The detail screen gets the order id, the gift info and the preformatted send time as
            // extras under these keys.
            intent.putExtra("orderGuid", gift.getOrderGuid());
            intent.putExtra("giftInfo", gift.getGiftInfo());
            intent.putExtra("sendTime", sendTimeStr);
            startActivity(intent);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
