/*
 * Shows a confirmation page for refunding or cancelling an order at a store and hands the request
 * to a RefundByStorePresenter. The factory stores the order id, name, address, receive flag and
 * cancel flag in the arguments bundle, and every later step reads them back from there.
 * onActivityCreated builds the presenter and loads the order, the request button passes the name,
 * address and receive flag to it, and the presenter answers through showMessage or showSuccess,
 * where showSuccess replaces this page with a RefundSuccessFragment.
 */
package com.cysario.fly.order.refund;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.teldebex.e7plife.R;

public class RefundConfirmByStoreFragment extends BaseVuFragment implements RefundByStoreView {
    private RefundByStorePresenter presenter;

    /**
     * The page theme is set on the fragment itself, while the other values go into a fresh Bundle
     * so they come back when the fragment is re-created.
     */
    public static RefundConfirmByStoreFragment newInstance(String oid, String name, String address, boolean isRefundChangeToCancel, int pageTheme, int isReceive) {
        RefundConfirmByStoreFragment fragment = new RefundConfirmByStoreFragment();
        fragment.setPageTheme(pageTheme);

        Bundle bundle = new Bundle();
        bundle.putString("oid", oid);
        bundle.putString("name", name);
        bundle.putString("address", address);
        bundle.putBoolean("isRefundChangeToCancel", isRefundChangeToCancel);
        bundle.putInt("isReceive", isReceive);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            String reason = getArguments().getString("reason", "");
            String oid = getArguments().getString("oid", "");

            // The presenter gets the order service from ServiceLocator along with the order id,
            // and loadOrder is then started with that same id.
            presenter = new RefundByStorePresenterImpl(this, ServiceLocator.getOrderService(), oid, reason);
            presenter.loadOrder(oid);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_refund_tostore_fragment, container, false);
        setRootView(view);

        try {
            final TextView tvOid = (TextView) view.findViewById(R.id.tv_oid);
            final TextView tvDesc = (TextView) view.findViewById(R.id.tv_desc);

            boolean isRefundChangeToCancel = getArguments().getBoolean("isRefundChangeToCancel");

            final TextView tvRequest = (TextView) view.findViewById(R.id.tv_request);
            tvRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = getArguments().getString("name", "");
                    String address = getArguments().getString("address", "");
                    // Name and address fall back to empty strings and isReceive to -1 when the key
                    // is absent.
                    int isReceive = getArguments().getInt("isReceive", -1);

                    presenter.requestRefund(getActionBarTitle(), name, address, isReceive);
                }
            });

            String oid = getArguments().getString("oid", "");
            tvOid.setText(getString(R.string.order_refund_request_oid, oid));

            // When the refund has turned into a cancellation, the description and button switch to
            // the cancel strings; otherwise the text from the layout stays.
            if (isRefundChangeToCancel) {
                tvDesc.setText(getString(R.string.order_cancel_confirm_desc));
                tvRequest.setText(getString(R.string.order_cancel_request_btn));
            }


        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Any exception while destroying the presenter, including one that was never created,
            // is logged instead of thrown.
            presenter.destroy();

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showMessage(int arg1, int arg2, String format) {
        // The format and both numbers go to StringUtils.getErrorMessage with the activity as
        // context, and the resulting text is shown in a dialog.
        showMessageDialog(StringUtils.getErrorMessage(getActivity(), format, arg1, arg2));
    }

    @Override
    public void showSuccess(boolean isCancel) {
        try {
            RefundSuccessFragment fragment = RefundSuccessFragment.newInstance(
                    isCancel,
                    R.string.order_cancel_success_desc,
                    getArguments().getBoolean("isCouponGroup"),
                    getArguments().getBoolean("isRefundChangeToCancel", false),
                    getPageTheme());
            // The current title is handed to the navigator before the action bar switches to the
            // cancel success title.
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.order_cancel_success_title);
            AnalyticsTracker.trackRefund();

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
