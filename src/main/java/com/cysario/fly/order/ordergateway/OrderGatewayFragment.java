/*
 * Loads the member's order counts per group from the order service and lists them, under a header
 * toggle that limits the query to latest orders and remembers the choice in default shared
 * preferences. Every load goes through onRefresh, which first refreshes the login through
 * MemberManager and only then calls loadOrders. That request runs on an IO thread, and its result
 * is delivered on the main thread. Pending requests are held in a CompositeDisposable and disposed
 * in onDestroy, together with the progress dialog and the tracker model. The hosting activity must
 * implement Listener, which receives taps on non-empty groups and login failures.
 */
package com.cysario.fly.order.ordergateway;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.order.ordergateway.model.OrderGatewayCall;
import com.cysario.fly.order.ordergateway.model.OrderGatewayDTO;
import com.cysario.fly.order.ordergateway.model.OrderGatewayResponse;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class OrderGatewayFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    public interface Listener {
        void openOrderList(OrderGatewayDTO order, boolean hasLatestOrders);
        void showUnauthorized();
    }

    private Listener listener;
    private ListView listView;

    private ToggleButton latestToggle;
    private OrderGatewayAdapter adapter;

    private SwipeRefreshLayout refreshLayout;
    private ProgressDialog progressDialog;

    public static OrderGatewayFragment newInstance(int pageTheme) {
        OrderGatewayFragment fragment = new OrderGatewayFragment();
        fragment.setPageTheme(pageTheme);
        return fragment;
    }

    private OrderGatewayCall tracker;

    /**
     * Holds every in-flight order request so onDestroy can cancel them all at once; once disposed,
     * it also disposes any request added later.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.order_gateway_fragment, container, false);
        setRootView(root);
        listView = (ListView) findCachedView(R.id.lvOrders);
        View header = inflater.inflate(R.layout.order_gateway_header_latest_toggle, listView, false);
        latestToggle = (ToggleButton) header.findViewById( R.id.btn_toggle_latest_order);

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // The saved choice is applied before the listener is attached, so restoring it does not
        // fire a refresh; it defaults to true.
        latestToggle.setChecked(prefs.getBoolean("PREFS_ORDER_LATEST_ORDER", true));
        latestToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                try {
                    AnalyticsTracker.sendEventWithParam("訂單", "顯示近四個月訂單", "label", String.valueOf(isChecked));
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
                // Relies on showProgress having created progressDialog during the first onRefresh,
                // which runs from onActivityCreated.
                progressDialog.show();
                prefs.edit().putBoolean("PREFS_ORDER_LATEST_ORDER", isChecked).apply();
                OrderGatewayFragment.this.onRefresh();
            }
        });
        // Added with isSelectable false, so the header never triggers the item click listener.
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The list's adapter wraps this adapter together with the header, so position i
                // counts the header row and still maps to the tapped item.
                OrderGatewayDTO order = (OrderGatewayDTO) listView.getAdapter().getItem(i);
                // Tapping a row with no orders does nothing, and the analytics event is sent only
                // for rows that open the list.
                if (order.getCount() > 0) {
                    try {
                        AnalyticsTracker.sendEventWithParam("訂單", order.getName(), "label", String.valueOf(order.getCount()));
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    listener.openOrderList(order, latestToggle.isChecked());
                }
            }
        });
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.product_content_progress);
        refreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.refresh_loading_colors));
        refreshLayout.setOnRefreshListener(this);
        return root;
    }

    /**
     * hasLatestOrders is sent as the string "true" or "false". Both callbacks run on the main
     * thread, where views may be touched.
     */
    private void loadOrders(final boolean hasLatestOrders) {
        disposables.add(ServiceRegistry.getInstance().orderService
                .getCouponCountByGrouping(String.valueOf(hasLatestOrders))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebServiceCmdResponse<List<OrderGatewayResponse>>>>() {
                    @Override
                    public void onSuccess(Response<WebServiceCmdResponse<List<OrderGatewayResponse>>> orderGatewayResponse) {
                        try {
                            // The dialog is dismissed before the visibility check so it closes
                            // even when the fragment is no longer shown.
                            dismissProgress();
                            if(!isVisible()){
                                return;
                            }
                            // All four checks must pass; a failed HTTP status, a missing body, a
                            // non-OK result or invalid data shows the RPC failure notice instead.
                            if (orderGatewayResponse.isSuccessful()
                                    && orderGatewayResponse.body() != null
                                    && orderGatewayResponse.body().isResponseOK()
                                    && orderGatewayResponse.body().isDataValid()) {

                                // Flatten the groups into one list for the adapter
                                List<OrderGatewayDTO> orders = new ArrayList<>();
                                // Example: group A with two coupons and group B with three yield
                                // A1, A2, separator, B1, B2, B3, separator, which is seven rows,
                                // with each coupon tagged with its group's type; a separator also
                                // follows the last group.
                                for (OrderGatewayResponse orderResponse : orderGatewayResponse.body().getData()) {

                                    int groupType = orderResponse.getGroupType();
                                    for (OrderGatewayDTO orderItem : orderResponse.getCouponList()) {
                                        orderItem.setGroupType(groupType);
                                        orders.add(orderItem);
                                    }

                                    //add separator
                                    OrderGatewayDTO separator = new OrderGatewayDTO();
                                    separator.setGroupType(-1);
                                    orders.add(separator);
                                }

                                // The adapter is created on the first successful load and reused
                                // afterwards, so later loads only swap its list.
                                if (adapter == null) {
                                    adapter = new OrderGatewayAdapter(getActivity());
                                    listView.setAdapter(adapter);
                                }
                                adapter.setOrders(orders);
                                adapter.notifyDataSetChanged();
                                // A successful load clears any failure notice left by an earlier
                                // attempt.
                                hideInformation(FlyBaseActivity.InformationType.RpcFailed);
                            } else {
                                showInformation(FlyBaseActivity.InformationType.RpcFailed);
                            }
                        } catch (Exception ex) {
                            LogUtils.logException(ex);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        if(!isVisible()){
                            return;
                        }
                        showInformation(FlyBaseActivity.InformationType.RpcFailed);
                    }
                }));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels pending requests so their callbacks cannot touch a destroyed view.
        disposables.dispose();
        dismissProgress();
        try {
            // tracker is assigned only in onActivityCreated, so it may still be null here.
            if (tracker != null) {
                tracker.release();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onRefresh() {
        // Without a member ticket, the fragment backs out instead of loading.
        if (!MemberManager.getInstance().hasMemberTicket()) {
            getActivity().onBackPressed();
            return;
        }
        // The swipe spinner is stopped at once; the modal progress dialog shows progress instead,
        // until loadOrders or the login error dismisses it.
        refreshLayout.setRefreshing(false);
        showProgress();
        // Orders are requested only after the login is refreshed; both onSuccess3 and onLoggedIn
        // lead to the same load with the toggle's current state.
        MemberManager.getInstance().refreshLogin(new MemberManager.LoginCallback() {
            @Override
            public void onSuccess3(int statusCode, LoginDTO loginDTO) {
                loadOrders(latestToggle.isChecked());
            }

            @Override
            public void onError2(int type, int statusCode, String message) {
                try {
                    dismissProgress();
                    // The activity then replaces this fragment with the unauthorized view.
                    listener.showUnauthorized();
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }

            @Override
            public void onLoggedIn()
            {
                loadOrders(latestToggle.isChecked());
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tracker must exist before the first refresh. It is released in onDestroy.
        tracker = ModelFactory.createOrderGatewayModel();
        onRefresh();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement Listener; otherwise attaching fails with a
            // ClassCastException whose message includes the activity's string form.
            listener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement FragmentListener");
        }
    }

    private void dismissProgress() {
        try {
            // Does nothing if the dialog was never created; errors while dismissing are logged.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    private void showProgress() {
        try {
            // The dialog is created once on first use and reused for later loads; any failure is
            // logged rather than thrown.
            if (progressDialog == null) {
                progressDialog = AlertDialogHelper.createProgressDialog(this.getActivity());
            }
            progressDialog.show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
