/*
 * Lists the member's wallet payment records, loads more rows as the user reaches the end, and
 * opens a record's detail through the host activity when a row is tapped. onAttach reads the
 * platform, member id and token; onCreateView then builds the views and sends the first request
 * with them, and the fragment lifecycle runs these in that order. Each successful response appends
 * to one records list, which is also passed to the adapter, and resets totalCount and pageIndex.
 * onLoad reads those two values to decide whether to request again.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.e7lifepay.model.WalletPaymentListDTO;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.cysario.fly.widget.RefreshAndLoadLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CysaRioPayPaymentRecordListFragment  extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshAndLoadLayout.OnLoadListener{
    private final String className = this.getClass().getName();
    private final CysaRioPayPageEnum page = CysaRioPayPageEnum.PayRecordList;

    /**
     * Created in onCreateView and used for the first request and every load-more request;
     * onDestroyView calls cancel() on this object.
     */
    private CreditCardApi recordService;
    private CreditCardManager manager;

    private CysaRioPayPaymentRecordAdapter adapter;
    private ListView recordList;
    private RefreshAndLoadLayout refreshLayout;

    private TextView emptyMessage;

    private CysaRioPayPageListener pageListener;

    private String platform = "";
    private String memberId = "";
    private String token = "";

    // Index of the next record to request; set to the loaded count plus one
    private int pageIndex;
    /**
     * Total record count from the last successful response. It stays 0 until the first response
     * arrives, so onLoad sends nothing before then.
     */
    private int totalCount;

    /**
     * Holds every record received. The adapter is given this same list, and it only grows, because
     * neither refresh nor load-more clears it.
     */
    private List<WalletPaymentResponseDTO> records = new ArrayList<WalletPaymentResponseDTO>();
    public static CysaRioPayPaymentRecordListFragment newInstance() {
        return new CysaRioPayPaymentRecordListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created here rather than in onCreate because setupViews, called just below, sends the
        // first request through it.
        recordService = new CreditCardApiImpl();
        View view = inflater.inflate(R.layout.cysario_pay_payment_record_list_fragment, container, false);
        setRootView(view);
        setupViews();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CysaRioPayPageListener, because row taps call
            // showPaymentRecord on it.
            pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
        // A ClassCastException raised while reading the config or building the manager is rethrown
        // with the application's description in its message.
        try {
            this.platform = CysaRioPayConfig.getPlatform();
            this.memberId = CysaRioPayConfig.getMemberID();
            // The token sent with every list request comes from this manager, which is built for
            // the current member id.
            manager = new CreditCardManager(getActivity(), this.memberId);
            this.token = manager.getToken();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }
    }

    @Override
    public void onDetach() {
        pageListener = null;
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        // Exceptions from cancel are only logged, so super.onDestroyView() still runs.
        try {
            if (recordService != null) {
                recordService.cancel();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
        super.onDestroyView();
    }

    private void setupViews() {
        recordList = (ListView) findView(R.id.lv_payment_record);
        adapter = new CysaRioPayPaymentRecordAdapter(getActivity(), records);
        recordList.setAdapter(adapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                WalletPaymentResponseDTO item = (WalletPaymentResponseDTO) adapterView.getAdapter().getItem(position);
                pageListener.showPaymentRecord(item);
            }
        });

        refreshLayout = (RefreshAndLoadLayout) findView(R.id.rall_payment_record_group);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeResources(R.color.red,R.color.red,R.color.red,R.color.red);

        emptyMessage = (TextView) findView(R.id.tv_message);

        pageIndex = 1;
        recordService.getWalletPaymentList(platform, memberId, token, pageIndex, new CreditCardApi.WalletPaymentListCallback() {
            @Override
            public void onSuccess(int id, WalletPaymentListDTO data, String message,ApiErrorInfo errorInfo) {
                // Records are appended, not replaced. With 20 records held and 20 more received,
                // records holds 40 and pageIndex becomes 41.
                records.addAll(data.getWalletPaymentList());
                totalCount = data.getTotalCount();
                pageIndex = records.size() + 1;
                adapter.setRecords(records);
                stopRefreshing();
                updateEmptyState();
            }

            @Override
            public void onError(int apiId, int code, Void errorData, String error) {
                try {
                    stopRefreshing();
                    // No dialog is shown when isUnavailable() reports true. Any exception while
                    // stopping the spinner or showing the dialog is logged, not thrown.
                    if (!isUnavailable()) {
                        showMessageDialog(StringUtils.getErrorMessage(getContext(), error, apiId, code));
                    }
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                }
            }
        });

        // Runs right after the request is sent, so the empty message shows until a success
        // callback adds records and calls this again.
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (records != null && records.size() > 0) {
            emptyMessage.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh only hides the spinner. It sends no request and leaves the loaded
        // records as they are.
        refreshLayout.setRefreshing(false);
    }

    // Requests more records while fewer than the total have been loaded
    @Override
    public void onLoad() {
        // Example: with totalCount 45 and 40 records loaded, pageIndex is 41, so another request
        // goes out. Once 45 are loaded, pageIndex is 46 and the else branch only clears the
        // indicator.
        if (pageIndex <= totalCount) {
            recordService.getWalletPaymentList(platform, memberId, token, pageIndex, new CreditCardApi.WalletPaymentListCallback() {
                @Override
                public void onSuccess(int id, WalletPaymentListDTO data, String message,ApiErrorInfo errorInfo) {
                    // Same handling as the first load in setupViews, so a change to one callback
                    // should be made in the other too.
                    records.addAll(data.getWalletPaymentList());
                    totalCount = data.getTotalCount();
                    pageIndex = records.size() + 1;
                    adapter.setRecords(records);
                    stopRefreshing();
                    updateEmptyState();
                }

                @Override
                public void onError(int apiId, int code, Void errorData, String error) {
                    try {
                        stopRefreshing();
                        if (!isUnavailable()) {
                            showMessageDialog(StringUtils.getErrorMessage(getContext(), error, apiId, code));
                        }
                    } catch (Exception ex) {
                        ErrorLogger.log(ex);
                    }
                }
            });
        } else {
            // Clears the loading indicator when nothing is left to fetch; otherwise it would stay
            // on.
            stopRefreshing();
        }
    }

    /**
     * Clears both the pull-to-refresh spinner and the load-more indicator, because the same
     * callbacks finish either kind of request.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (refreshLayout.isLoading()) {
            refreshLayout.setLoading(false);
        }
    }

    int pendingIndex = -1;
    List<LinearLayout> rows = new ArrayList<LinearLayout>();
    LinearLayout.LayoutParams rowParams =new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

}
