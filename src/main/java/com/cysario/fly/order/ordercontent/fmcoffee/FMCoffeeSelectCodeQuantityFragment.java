/*
 * Lets the user choose how many coffee codes to redeem from a coupon, then requests that many
 * barcodes. newInstance seeds the fragment arguments with the order detail, the coupon data and a
 * count of 1. The chosen count lives in those arguments under "selectCunt", and each change goes
 * through setSelectCount, which also refreshes the label and the plus/minus buttons. Tapping the
 * count opens a numbered single-choice dialog, and OK picks one of four code services by the
 * coupon's mgm flag and whether its type is HiLifeCoffee. The service answers through
 * hiLifeListener or famiCodeListener, which hide progress and either open FMCoffeeUseCodeActivity
 * with the barcodes or show an error that navigates back.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorResolver;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.order.model.OrderDetailDTO;
import com.cysario.fly.order.model.OrderEnums;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeCallbacks;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeCallbacks;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.widget.SingleChoiceDialog;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class FMCoffeeSelectCodeQuantityFragment extends BaseVuFragment {

    private TextView orderNameText;
    private TextView orderLabelText;
    private TextView selectCountText;
    private Button addCountButton;
    private Button reduceCountButton;
    private TextView holdCountText;


    private View okButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The analytics call is wrapped so a tracking failure is only logged and does not stop
        // fragment creation.
        try {
            AnalyticsTracker.sendAppView("全家寄杯數量選擇");
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private int themeColor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Resolved before binding because the held-count text below uses it for highlighting.
        themeColor = ColorResolver.getColor(R.color.red_mgm_btn);

        View view = inflater.inflate(R.layout.order_select_code_quantity_fragment, container, false);
        setRootView(view);

        // All view lookups and data binding share one try block, so any failure here is logged and
        // the inflated view is still returned, possibly only partly bound.
        try {

            orderLabelText = (TextView) view.findViewById(R.id.tvOrderLabel);
            orderNameText = (TextView) view.findViewById(R.id.tvOrderName);
            selectCountText = (TextView) view.findViewById(R.id.btnSelectCount);
            addCountButton = (Button) view.findViewById(R.id.btnAddCount);
            reduceCountButton = (Button) view.findViewById(R.id.btnReduceCount);
            holdCountText = (TextView) view.findViewById(R.id.tvCurrentlyHoldCount);
            okButton = view.findViewById(R.id.btn_codeselectcount_ok);
            okButton.setOnClickListener(onOkClickListener);
            selectCountText.setOnClickListener(onSelectCountClickListener);
            addCountButton.setOnClickListener(onAddClickListener);
            reduceCountButton.setOnClickListener(onReduceClickListener);

            // This first call caches the order in the orderDetail field, and the OK handler later
            // reads that field directly.
            OrderDetailDTO detailDTO = getOrderDetail();
            String couponInfoText = detailDTO.getCouponName();


            orderNameText.setText(couponInfoText);
            // Shows the stored count, which newInstance sets to 1.
            selectCountText.setText(String.valueOf(getSelectCount()));

            int cEleven = getCouponData().getAvailableCouponCount();//可用咖啡杯數

            // With 5 available cups the text becomes "(目前持有:5張)", and the string "5" is passed as
            // the part to highlight in themeColor.
            String haveFmt = String.format("(目前持有:%s張)", String.valueOf(cEleven));
            CharSequence textHave = StringUtils.highlightText(haveFmt, String.valueOf(cEleven), themeColor);

            holdCountText.setText(textHave);
            // Runs after the count label is set, so the enabled states match the initial count.
            updateCountButtons();
            // The label switches on isMgm, the same flag that selects the mgm code services when
            // OK is pressed.
            if (!getCouponData().isMgm())
                orderLabelText.setText(R.string.order_name);
            else
                orderLabelText.setText(R.string.order_name_mgm);

        } catch (Exception se) {
            ErrorLogger.logException(se);
        }


        return view;
    }

    /**
     * Kept as a field so the anonymous item-click listener can dismiss the dialog that
     * showCountDialog just built; each call replaces it with a new instance.
     */
    private SingleChoiceDialog dialog;

    /**
     * Only the available count bounds the buttons; bonus cups are ignored. With 3 available: count
     * 1 gives minus off and plus on, count 2 both on, count 3 minus on and plus off. With 0 or 1
     * available both stay off whatever the count is.
     */
    private void updateCountButtons() {

        int cEleven = getCouponData().getAvailableCouponCount();//可用咖啡杯數

        if (cEleven <= 1) {

            addCountButton.setEnabled(false);
            reduceCountButton.setEnabled(false);

        } else {
            if (getSelectCount() > 1)
                reduceCountButton.setEnabled(true);
            else
                reduceCountButton.setEnabled(false);

            if (getSelectCount() < cEleven) {
                addCountButton.setEnabled(true);
            } else {
                addCountButton.setEnabled(false);
            }
        }
    }

    private void showCountDialog(int count) {
        try {
            dialog = new SingleChoiceDialog(getActivity());
            dialog.setCanceledOnTouchOutside(true);
            dialog.setTitle(R.string.coupongroup_fmcoffee_selecount_dialog_title);
            // Labels run from "1" to count, so a count of 0 yields an empty list.
            String[] items = new String[count];
            for (int i = 0; i < count; i++) {
                items[i] = "" + (i + 1);
            }

            dialog.setItems(items, 0, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                        long l) {
                    // Positions are zero-based while labels start at 1, so tapping the third row
                    // (position 2) stores 3; the dialog is dismissed only after the count is
                    // saved.
                    int count = position + 1;
                    try {
                        setSelectCount(count);
                        dialog.dismiss();
                    } catch (Exception se) {
                        ErrorLogger.logException(se);
                    }
                }
            });
            if (dialog != null) {
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }


        } catch (Exception se) {
            ErrorLogger.logException(se);

        }
    }

    /**
     * The single path for changing the count: it updates the label, the stored argument and the
     * button states together, so other code should not write "selectCunt" directly.
     */
    private void setSelectCount(int count) {
        selectCountText.setText(String.valueOf(count));
        // Keeping the count in the arguments bundle rather than a field keeps it with the
        // fragment's arguments, which Android retains when the fragment is recreated.
        getArguments().putInt("selectCunt", count);
        updateCountButtons();
    }

    private int getSelectCount() {
        // Falls back to 0 when the key is absent; newInstance writes 1 on every call.
        return getArguments().getInt("selectCunt", 0);
    }


    private OrderDetailDTO getOrderDetail() {
        // Lazily reads the serialized order from the "data" argument; later calls return the
        // cached object.
        if (orderDetail == null)
            orderDetail = (OrderDetailDTO) getArguments().getSerializable("data");
        return orderDetail;
    }

    private CouponDataDTO getCouponData() {
        // Same lazy caching for the "couponData" argument.
        if (couponData == null)
            couponData = (CouponDataDTO) getArguments().getSerializable("couponData");

        return couponData;
    }

    private OrderDetailDTO orderDetail;
    private CouponDataDTO couponData;

    /**
     * color goes to setPageTheme, both objects are stored as Serializable arguments, and the count
     * starts at 1, so the screen first shows 1 selected.
     */
    public static FMCoffeeSelectCodeQuantityFragment newInstance(OrderDetailDTO detailDTO, CouponDataDTO data, int color) {
        FMCoffeeSelectCodeQuantityFragment fragment = new FMCoffeeSelectCodeQuantityFragment();
        fragment.setPageTheme(color);
        fragment.getArguments().putSerializable("data", detailDTO);
        fragment.getArguments().putSerializable("couponData", data);
        fragment.getArguments().putInt("selectCunt", 1);
        return fragment;
    }

    /**
     * Shared by both HiLife services, plain and mgm, for the OK request.
     */
    HiLifeCodeCallbacks.HiLifeCodeListener hiLifeListener = new HiLifeCodeCallbacks.HiLifeCodeListener() {
        @Override
        public void onSuccess(int idx, List<HiLifeCodeDTO> barcodes, String version, ApiErrorInfo errorInfo) {
            try {
                hideProgress();
                Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                // Both success paths start FMCoffeeUseCodeActivity with the coupon group under the same
                // extra key; only the barcode extra key differs between HiLife and Fami.
                intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", getCouponData());
                // The raw ArrayList cast picks the Serializable putExtra overload; it succeeds
                // only when the list passed in is an ArrayList.
                intent.putExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData", (ArrayList) barcodes);
                startActivity(intent);
            } catch (Exception se) {
                ErrorLogger.logException(se);
            }
        }

        @Override
        public void onFailure(int idx, int code, Void data, String message) {
            try {
                hideProgress();
                // A null or empty server message is replaced by the generic network-error string;
                // either way the text is passed with idx and code to withNetworkCode.
                if (StringUtils.isNullOrEmpty(message))
                    message = StringUtils.withNetworkCode(getString(R.string.error_network_connect), idx, code);
                else
                    message = StringUtils.withNetworkCode(message, idx, code);
                new com.cysario.fly.oldprojectcode.AlertDialogBuilder(getActivity()).setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Confirming the error leaves this screen through the activity's
                                // back handling rather than retrying.
                                getActivity().onBackPressed();
                            }
                        }).getBuilder().create().show();
            } catch (Exception se) {
                ErrorLogger.logException(se);
            }

        }
    };

    /**
     * Same flow as hiLifeListener, except the Fami barcodes go under the extra
     * "OrderUseCodeFMCoffeeActivity.barcodeData"; the failure handling is identical.
     */
    FamiCodeCallbacks.FamiCodeListener famiCodeListener = new FamiCodeCallbacks.FamiCodeListener() {
        @Override
        public void onSuccess(int idx, List<FamiCodeDTO> barcodes, String version, ApiErrorInfo
                errorInfo) {
            try {
                hideProgress();
                Intent intent = new Intent(getActivity(), FMCoffeeUseCodeActivity.class);
                intent.putExtra("OrderUseCodeFMCoffeeActivity.cachedData", getCouponData());
                intent.putExtra("OrderUseCodeFMCoffeeActivity.barcodeData", (ArrayList) barcodes);
                startActivity(intent);
            } catch (Exception se) {
                ErrorLogger.logException(se);
            }
        }

        @Override
        public void onFailure(int idx, int code, Void data, String message) {
            try {
                hideProgress();
                if (StringUtils.isNullOrEmpty(message))
                    message = StringUtils.withNetworkCode(getString(R.string.error_network_connect), idx, code);
                else
                    message = StringUtils.withNetworkCode(message, idx, code);
                new com.cysario.fly.oldprojectcode.AlertDialogBuilder(getActivity()).setMessage(message)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                getActivity().onBackPressed();
                            }
                        }).getBuilder().create().show();
            } catch (Exception se) {
                ErrorLogger.logException(se);
            }
        }
    };


    View.OnClickListener onOkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                // Progress is shown before the request and hidden in the listener callbacks.
                showProgress("", false);

                // Mgm coupons are requested with the coupon's access code
                if (!getCouponData().isMgm()) {
                    // Reads the orderDetail field directly, which onCreateView filled through
                    // getOrderDetail().
                    if (orderDetail.getCouponType() == OrderEnums.CouponType.HiLifeCoffee) {
                        ServiceLocator.getHiLifeCodeService().requestCodes(getOrderDetail().getOrderGuid(), getSelectCount(), hiLifeListener);
                    } else {
                        // Every type other than HiLifeCoffee goes to the Fami service, which also
                        // receives the coupon type's enum ordinal, so reordering
                        // OrderEnums.CouponType would change the number sent.
                        ServiceLocator.getFamiCodeService().requestCodes(getOrderDetail().getOrderGuid(), getOrderDetail().getCouponType().ordinal(), getSelectCount(), famiCodeListener);
                    }
                } else {
                    if (orderDetail.getCouponType() == OrderEnums.CouponType.HiLifeCoffee) {
                        ServiceLocator.getHiLifeMgmCodeService().requestCodes(getOrderDetail().getOrderGuid(), getSelectCount(), getCouponData().getAccessCode(), hiLifeListener);
                    } else {
                        ServiceLocator.getFamiMgmCodeService().requestCodes(getOrderDetail().getOrderGuid(), getOrderDetail().getCouponType().ordinal(), getSelectCount(), getCouponData().getAccessCode(), famiCodeListener);
                    }
                }

                try{
                    // The event label is the requested count, for example "2" for two cups; it has
                    // its own try so a tracking failure is logged separately and cannot undo the
                    // request already made.
                    AnalyticsTracker.sendEventWithPairs("全家寄杯數量選擇","點擊確認","label",String.valueOf(getSelectCount()));
                } catch (Exception e){
                    ErrorLogger.logException(e);
                }


            } catch (Exception se) {
                ErrorLogger.logException(se);
            }

        }
    };

    View.OnClickListener onSelectCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                int cEleven = getCouponData().getAvailableCouponCount();//可用咖啡杯數
                int cElevenGift = getCouponData().getBonusCouponCount();//可用咖啡贈杯
                // Proceeds if either pool has cups. The dialog lists available cups when any exist
                // and bonus cups only when none are available: 3 available and 2 bonus lists 1 to
                // 3, while 0 available and 2 bonus lists 1 to 2.
                if ((cEleven + cElevenGift) > 0) {
                    try {
                        AnalyticsTracker.sendEventNoParams("全家寄杯數量選擇", "點擊選擇兌換數量");
                    } catch (Exception e) {
                        ErrorLogger.logException(e);
                    }
                    if (cEleven > 0) {
                        showCountDialog(cEleven);
                    } else {
                        showCountDialog(cElevenGift);
                    }
                } else {
                    // With both counts at zero no dialog opens; only the two counts are logged.
                    ErrorLogger.logAndRecordError("error!!! available=[%d], gift=[%d]", cEleven, cElevenGift);
                }
            } catch (Exception se) {
                ErrorLogger.logException(se);
            }

        }
    };
    View.OnClickListener onAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No bounds check here; updateCountButtons disables plus once the count reaches the
            // available count.
            int count = getSelectCount();
            setSelectCount(++count);
        }
    };
    View.OnClickListener onReduceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // No bounds check here either; minus is disabled at a count of 1, so this button does
            // not take the count below 1.
            int count = getSelectCount();
            setSelectCount(--count);
        }
    };
}
