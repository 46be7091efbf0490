/*
 * Shows the signed-in member's wallet payment records in a paged list and passes a tapped record
 * to the host activity. onAttach reads the platform, the member id and the device key used as
 * access token, then onCreateView creates the API client and runs setupViews, which wires the list
 * and sends the first page request. Each successful response is appended to the shared records
 * list, updates totalCount and nextPage, stops the indicators and switches between the list and
 * the empty message. onLoad repeats the same request for later pages while nextPage is at most
 * totalCount, and onDestroyView releases the client.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.e7lifepay.model.WalletPaymentListDTO;
import com.cysario.fly.e7lifepay.model.WalletPaymentResponseDTO;
import com.cysario.fly.widget.RefreshAndLoadLayout;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself with the refresh layout for both callbacks, so a pull gesture reaches onRefresh
 * and a scroll to the end reaches onLoad.
 */
public class PaymentRecordFragment2 extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, RefreshAndLoadLayout.OnLoadListener {
    private String TAG = this.getClass().getName();
    private CysaRioPayPageEnum thisPage = CysaRioPayPageEnum.PayRecordList;
    /**
     * Assigned in onAttach and cleared in onDetach, so item taps and other calls through it are
     * only valid while the fragment is attached.
     */
    private PaymentViewListener listener;

    private PaymentApi repository;

    private TextView emptyMessage;
    private ListView recordList;
    private CysaRioPayPaymentRecordAdapter recordAdapter;
    private RefreshAndLoadLayout refreshLayout;

    private String platform = "";
    private String memberId = "";
    private String accessToken = "";
    private CysaRioPayStorage manager;

    /**
     * The same list instance is handed to the adapter and appended to by every successful
     * response; nothing here clears it, so records accumulate for the life of this fragment
     * instance.
     */
    private List<WalletPaymentResponseDTO> records = new ArrayList<>();
    /**
     * Sent as the page argument of each query; it starts at 1 for the first request and is then
     * recomputed from the number of records held.
     */
    private int nextPage;
    /**
     * Taken from the most recent response and zero before any success, so an onLoad that arrives
     * before the first page lands only stops the load indicator.
     */
    private int totalCount;

    private List<Button> payWayButtons = new ArrayList<>();
    private LinearLayout.LayoutParams payWayLps = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    public static PaymentRecordFragment2 newInstance() {
        return new PaymentRecordFragment2();
    }

    private void setupViews() {
        // findCachedView looks up views under the root view, so setupViews must run after
        // setRootView in onCreateView.
        recordList = (ListView) findCachedView(R.id.lv_payment_record);
        recordAdapter = new CysaRioPayPaymentRecordAdapter(getActivity(), records);

        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The record is read back from the adapter at the tapped position and handed to
                // the host, which decides how to show it.
                WalletPaymentResponseDTO record = (WalletPaymentResponseDTO) parent.getAdapter().getItem(position);
                listener.showWalletPayment(record);
            }
        });

        refreshLayout = (RefreshAndLoadLayout) findCachedView(R.id.rall_payment_record_group);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        refreshLayout.setColorSchemeResources(R.color.red, R.color.red, R.color.red, R.color.red);

        emptyMessage = (TextView) findCachedView(R.id.tv_message);

        // The first request always asks for page 1, whatever nextPage held before.
        nextPage = 1;
        repository.queryWalletPaymentList(platform, memberId, accessToken, nextPage, new PaymentApi.WalletPaymentListCallback() {
            @Override
            public void onFailure(int httpStatus, int errorCode, Void aVoid, String message) {
                // The indicators are stopped before anything else so a failed request never leaves
                // a spinner running; the alert is skipped when isPageUnavailable reports true, and
                // any exception here is logged rather than thrown.
                try {
                    stopRefreshing();

                    if (!isPageUnavailable()) {
                        showAlert(FlyTextUtils.getErrorMessage(getContext(), message, httpStatus, errorCode));
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onSuccess(int httpStatus, WalletPaymentListDTO walletPaymentListDTO, String message, ResponseInfo responseInfo) {
                // The page's list is appended to the records already held; ArrayList.addAll throws
                // on a null collection, so the response must carry a list even when it is empty.
                records.addAll(walletPaymentListDTO.getWalletPaymentList());
                totalCount = walletPaymentListDTO.getTotalCount();
                // nextPage is derived from the count held, not from a page counter: holding 10
                // records gives 11, and holding 25 gives 26.
                nextPage = records.size() + 1;
                // The adapter receives the same list instance it was built with, after the new
                // rows were appended.
                recordAdapter.setRecords(records);
                stopRefreshing();

                updateEmptyState();
            }
        });

        // Runs right after the request is issued, so the screen reflects the records held at that
        // moment; onSuccess calls it again once new rows have been added.
        updateEmptyState();
    }

    /**
     * Shows the empty message and hides the list when there are no records (null or size zero),
     * and does the reverse otherwise.
     */
    private void updateEmptyState() {
        if (records == null || records.size() <= 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            recordList.setVisibility(View.GONE);
        } else {
            emptyMessage.setVisibility(View.GONE);
            recordList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each indicator is reset only if it is active, and both are checked because this helper
     * serves the first request, pull-to-refresh and load-more alike.
     */
    private void stopRefreshing() {
        if (refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }

        if (refreshLayout.isLoading()) {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new client is made for each view. onDestroyView releases it, and the null check there covers a
        // fragment whose view was never created.
        repository = new PaymentApiClient();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.cysario_pay_payment_record_list_fragment, container, false);
        setRootView(view);
        setupViews();
        return view;
    }

    @Override
    public void onDestroyView() {
        try {
            if (repository != null) {
                repository.release();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    @Override
    public void onRefresh() {
        // A pull only hides the refresh indicator; no request is sent and the records already
        // shown stay as they are.
        refreshLayout.setRefreshing(false);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement PaymentViewListener; otherwise the cast fails and
            // is rethrown with a message naming the activity.
            listener = (PaymentViewListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }

        try {
            // These values are read during attach, which precedes onCreateView, so the first query
            // in setupViews already has the platform, member id and access token.
            platform = CysaRioPayConfig.getPlatform();
            memberId = CysaRioPayConfig.getMemberID();
            // Storage is opened for this member id, and its device key is the access token sent
            // with every query.
            manager = new CysaRioPayStorage(getActivity(), memberId);
            accessToken = manager.getDeviceKey();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }

    }

    @Override
    public void onLoad() {
        // Another page is requested only while nextPage is at most totalCount. For example, 20 of
        // 21 records give 21, so one more request goes out. Otherwise the load indicator is simply
        // stopped.
        if (nextPage <= totalCount) {
            // Uses the same success and failure handling as the first request, so later pages are
            // appended and indicators stopped in the same way.
            repository.queryWalletPaymentList(platform, memberId, accessToken, nextPage, new PaymentApi.WalletPaymentListCallback() {
                @Override
                public void onFailure(int httpStatus, int errorCode, Void aVoid, String message) {
                    try {
                        stopRefreshing();

                        if (!isPageUnavailable()) {
                            showAlert(FlyTextUtils.getErrorMessage(getContext(), message, httpStatus, errorCode));
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }

                @Override
                public void onSuccess(int httpStatus, WalletPaymentListDTO walletPaymentListDTO, String message, ResponseInfo responseInfo) {
                    records.addAll(walletPaymentListDTO.getWalletPaymentList());
                    totalCount = walletPaymentListDTO.getTotalCount();
                    nextPage = records.size() + 1;
                    recordAdapter.setRecords(records);
                    stopRefreshing();

                    updateEmptyState();
                }
            });
        } else {
            // No further page is expected, so only the load indicator is cleared.
            stopRefreshing();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
