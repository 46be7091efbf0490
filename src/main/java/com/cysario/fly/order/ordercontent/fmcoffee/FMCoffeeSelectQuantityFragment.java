/*
 * Lets the user choose how many coffee codes to take from an order, then requests those codes and
 * opens the screen that uses them. onCreateView reads the order, available count and optional
 * access code from the fragment arguments, fills the labels and wires two click listeners. The
 * change-count listener opens a numbered dialog whose pick is written back into the arguments
 * bundle, and the OK listener reads that stored count for the request. Both request paths report
 * to orderCallback, which either opens FMCoffeeUseCodeActivity or shows an error dialog that
 * leaves the screen.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.oldprojectcode.AlertDialogBuilder;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeCallbacks;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.widget.SelectListDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class FMCoffeeSelectQuantityFragment extends BaseVuFragment {

    private TextView nameLabel;
    private TextView couponNameView;
    private RelativeLayout changeCountLayout;
    private TextView selectedCountView;
    private TextView nowCountView;
    private View okButton;
    private SelectListDialog quantityDialog;
    private OrderDetailDTO orderDetail;

    /**
     * Shared by both request paths in okClickListener, so success and failure handling is the same
     * whether or not an access code was given.
     */
    FamiCodeCallbacks.FamiCodeListener orderCallback = new FamiCodeCallbacks.FamiCodeListener() {

        @Override
        public void onSuccess(int resultCode, List<FamiCodeDTO> famiCodes, String message, ApiErrorInfo exerrinfo) {
            try {
                hideProgress();
                Intent it = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                // The cached order and the received codes are passed to the use-code screen as
                // extras under these keys.
                it.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", orderDetail);
                it.putExtra("OrderUseCodeFMCoffeeActivity.barcodeData", (ArrayList<FamiCodeDTO>) famiCodes);
                startActivity(it);
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }

        @Override
        public void onFailure(int resultCode, int errorCode, Void obj, final String message) {
            try {
                hideProgress();
                String msg;
                if (StringUtils.isNullOrEmpty(message)) {
                    // An empty or null server message falls back to the generic network error
                    // text, and both branches append the result and error codes.
                    msg = StringUtils.withNetworkCode(getString(R.string.error_network_connect), resultCode, errorCode);
                } else {
                    msg = StringUtils.withNetworkCode(message, resultCode, errorCode);
                }

                new AlertDialogBuilder(FMCoffeeSelectQuantityFragment.this.getActivity()).setMessage(msg).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Dismissing the error leaves this screen through the activity's back
                        // handling instead of letting the user retry here.
                        getActivity().onBackPressed();
                    }
                }).prepare().create().show();

            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    View.OnClickListener okClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // The progress indicator is hidden by orderCallback in onSuccess and onFailure.
                showProgress("", false);
                String accessCode = getArguments().getString("accessCode", "");
                // A missing or empty access code selects the regular code service, and any other
                // value selects the service that also takes the code, matching the label choice in
                // onCreateView.
                if (StringUtils.isNullOrEmpty(accessCode)) {
                    // The coupon type is sent as its enum ordinal, so the server value depends on
                    // the order of the enum's constants.
                    ServiceLocator.getFamiCodeService().requestFamiCodes(getOrderDetail().getOrderGuid(), getOrderDetail().getCouponType().ordinal(), getSelectedCount(), orderCallback);
                } else {
                    ServiceLocator.getMgmFamiCodeService().requestMgmFamiCodes(getOrderDetail().getOrderGuid(), getOrderDetail().getCouponType().ordinal(), getSelectedCount(), accessCode, orderCallback);
                }
                // Analytics has its own catch so a tracking error is logged apart from request
                // errors in the outer catch.
                try {
                    AnalyticsTracker.sendEventWithPairs("全家寄杯數量選擇", "點擊確認", "label", String.valueOf(getSelectedCount()));
                } catch (Exception ex) {
                    ErrorLogger.logException(ex);
                }

            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }
        }
    };

    View.OnClickListener changeCountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int available = getArguments().getInt("availableCount", 0);
                int list = getArguments().getInt("giftAmount", 0);

                if (available > 0) {

                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯數量選擇", "點擊選擇兌換數量");
                    } catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }

                    // offer the count left after the gift amount, or the gift amount when nothing else is left
                    int dialogItems = ((available - list) > 0) ? (available - list) : list;
                    // For example, available 5 and gift 2 gives 3 items, while available 2 and
                    // gift 2 gives 0, so the dialog offers 2 items instead.
                    showQuantityDialog(dialogItems);

                } else {
                    // With an available count of zero or less, no dialog opens and only a debug
                    // line records both values.
                    ErrorLogger.logDebug("error!!! available=[%d], gift=[%d]", available, list);
                }
            } catch (Exception ex) {
                ErrorLogger.logException(ex);
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Records one screen view each time the fragment is created.
            AnalyticsTracker.sendAppView("全家寄杯數量選擇");
        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.order_fmcoffee_selectquantity_fragment, container, false);
        // The root view is registered before the lookups below, and the view is returned even if
        // setup fails partway and the catch logs the error.
        setRootView(view);
        try {

            nameLabel = (TextView) view.findViewById(R.id.tv_codeselectcount_name_label);

            couponNameView = (TextView) view.findViewById(R.id.tv_codeselectcount_name);

            changeCountLayout = (RelativeLayout) view.findViewById(R.id.rlv_codeselectcount_change_Count);

            selectedCountView = (TextView) view.findViewById(R.id.tv_codeselectcount_selected_count);

            nowCountView = (TextView) view.findViewById(R.id.tv_codeselectcount_now_count_number);

            okButton = view.findViewById(R.id.btn_codeselectcount_ok);
            okButton.setOnClickListener(okClickListener);

            changeCountLayout.setOnClickListener(changeCountClickListener);

            OrderDetailDTO orderData = getOrderDetail();
            couponNameView.setText(orderData.getCouponName());
            // Shows the stored count, which is 0 until the dialog has saved a choice.
            selectedCountView.setText(String.valueOf(getSelectedCount()));

            int availableCount = getArguments().getInt("availableCount", 0);
            // Displays the raw available count, not the reduced number the dialog offers.
            nowCountView.setText(String.valueOf(availableCount));

            String accessCode = getArguments().getString("accessCode", "");

            if (StringUtils.isNullOrEmpty(accessCode)) {
                nameLabel.setText(R.string.order_name);
            } else {
                nameLabel.setText(R.string.order_name_mgm);
            }

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }

        return view;
    }

    /**
     * Builds a fresh dialog on every call and keeps it in quantityDialog so the item listener can
     * dismiss it.
     */
    private void showQuantityDialog(int maxCount) {
        try {
            quantityDialog = new SelectListDialog(getActivity());
            quantityDialog.setCanceledOnTouchOutside(true);
            quantityDialog.setTitle(R.string.coupongroup_fmcoffee_selecount_dialog_title);

            String[] list = new String[maxCount];
            for (int index = 0; index < maxCount; index++) {
                // Labels are one-based, so maxCount 3 gives the items "1", "2" and "3".
                list[index] = "" + (index + 1);
            }
            quantityDialog.setItems(list, 0, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // The list position is zero-based, so position 0 maps back to the label "1".
                    int selectCount = position + 1;
                    try {
                        selectedCountView.setText(String.valueOf(selectCount));
                        // Storing the count in the arguments bundle is what makes it visible to
                        // getSelectedCount in the OK handler and in onCreateView.
                        saveSelectedCount(selectCount);
                        quantityDialog.dismiss();
                    } catch (Exception ex) {
                        ErrorLogger.logException(ex);
                    }

                }
            });

            if (quantityDialog != null && !quantityDialog.isShowing()) {
                quantityDialog.show();
            }

        } catch (Exception ex) {
            ErrorLogger.logException(ex);
        }
    }

    private void saveSelectedCount(int value) {
        // The key must match the one read in getSelectedCount, exactly as spelled.
        getArguments().putInt("selectCunt", value);
    }

    private int getSelectedCount() {
        // Returns 0 when no count has been saved yet, and that value is what the OK handler sends.
        return getArguments().getInt("selectCunt", 0);
    }

    // loaded lazily from the fragment arguments
    private OrderDetailDTO getOrderDetail() {
        // Reads the serialized order from the "data" argument once and then reuses the cached
        // object, so the instance passed to the next screen is the same one shown here.
        if (orderDetail == null) {
            orderDetail = (OrderDetailDTO) getArguments().getSerializable("data");
        }
        return orderDetail;
    }

}
