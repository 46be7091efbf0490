/*
 * Shows one QR code that stands for the whole selected quantity of coupons, built from the
 * CouponDataDTO in the arguments. onCreateView binds the views, reads the select count, fills in
 * the title and count, and calls updateQuantity. updateQuantity draws the QR code, then shows
 * either the first coupon's pin and check codes (quantity 1) or a tappable multi-code text (more
 * than one). Tapping that text replaces this screen with an OrderCodeListFragment listing the
 * first selectedQuantity coupons. The coupon data and its selected list are cached in fields on
 * first use.
 */
package com.cysario.fly.order.ordercontent.ordercode;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeBitmaps;
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.member.MemberManager;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.order.ordercontent.model.GiftCertificateQRDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

/**
 * Shows one QR code covering all selected coupons.
 */
public class OrderCodeSingleQRCodeFragment extends BaseVuFragment implements CouponCodeHost {
    public static OrderCodeSingleQRCodeFragment newInstance(CouponDataDTO data, int pageTheme) {
        OrderCodeSingleQRCodeFragment fragment = new OrderCodeSingleQRCodeFragment();
        fragment.setPageTheme(pageTheme);
        Bundle args = fragment.getArguments();
        // The key must match the one getCouponData reads.
        args.putSerializable("coupon_data", data);
        return fragment;
    }

    private CouponDataDTO couponData;
    private ArrayList<OrderDTO> selectedOrders;

    /**
     * onCreateView replaces this with the coupon data's select count. exchangeClickListener uses
     * it to cut down the list it passes on.
     */
    private int selectedQuantity = 1;

    private TextView orderNameLabel;
    private TextView titleDescText;
    private TextView qrCodeNumText;
    private ImageView qrCodeImage;
    private ImageView lineNumberImage;

    private TextView pinCodeText;
    private TextView multiPincodeText;

    private TextView checkCodeText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("立即使用成套票券");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    //region onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.order_code_coupon_single_qrcode_fragment, container, false);
        setRootView(v);
        try {
            // Views must be bound before updateQuantity, which writes into them.
            bindViews();
            selectedQuantity = getSelectedCount3();
            // The title comes from the first selected coupon, so an empty selection throws here.
            // The remaining setup is then skipped and the failure only logged.
            titleDescText.setText(getSelectedOrders().get(0).getItemName());
            updateQuantity(selectedQuantity);
            qrCodeNumText.setText(String.valueOf(selectedQuantity));

            // The label wording follows the coupon data's isMgm flag.
            if (getCouponData().isMgm()) {
                orderNameLabel.setText(R.string.order_name_mgm);
            } else {
                orderNameLabel.setText(R.string.order_name);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
    //endregion onCreateView


    private void bindViews() {
        orderNameLabel = (TextView) findView(R.id.tvOrderNameLabel);
        titleDescText = (TextView) findView(R.id.tvTitelDesc);
        qrCodeNumText = (TextView) findView(R.id.tvQRCodeNum);
        qrCodeImage = (ImageView) findView(R.id.ivQRcode);

        multiPincodeText = (TextView) findView(R.id.tvPincodeNumberMulti);
        multiPincodeText.setOnClickListener(exchangeClickListener);
        pinCodeText = (TextView) findView(R.id.tvPinCodeNum);
        lineNumberImage = (ImageView) findView(R.id.ivLineNumber);
        checkCodeText = (TextView) findView(R.id.tvComfirmNum);
    }

    private void showQrCode(int qrCodeNum) {
        try {
            // The payload carries the order GUID, the current member's id, the quantity and the
            // current time in milliseconds, all as strings. Each call therefore encodes a
            // different time.
            GiftCertificateQRDTO dto = new GiftCertificateQRDTO();
            dto.setOrderGuid(getCouponData().getOrderGuid());
            dto.setUserID(MemberManager.getInstance().getId().toString());
            dto.setQuantity(String.valueOf(qrCodeNum));
            long currentDateTime = System.currentTimeMillis();
            dto.setSystemTime(String.valueOf(currentDateTime));
            // The BeaconHelper encoding is passed through xorEncode and then prefixed with "GC=".
            // If xorEncode fails it returns an empty string, and the code holds only the prefix.
            String beaconString = BeaconHelper.getInstance().encode(dto);
            beaconString = "GC=" + xorEncode(beaconString);

            // The side length scales from 196 pixels on a 320-pixel-wide screen. For example, a
            // 1080-pixel-wide screen gives 1080 / 320 * 196 = 661.5, cut to 661.
            int wh = (int) (getResources().getDisplayMetrics().widthPixels / 320f * 196);
            Bitmap bitmap = BarcodeBitmaps.create(beaconString, wh);

            // The old image is cleared before the new bitmap is set, and a white background is put
            // behind it.
            qrCodeImage.setImageBitmap(null);
            qrCodeImage.setImageBitmap(bitmap);
            qrCodeImage.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private static final String xorString = "XOR_KEY_PLACEHOLDER";

    // Each character is XORed with every character of the key in turn.
    private String xorEncode(String value) {

        // Output is built one char at a time at the same positions as the input, so its length
        // equals the input's length.
        String result = "";
        try {
            for (int i = 0; i < value.length(); i++) {
                int val = value.charAt(i);
                for (int j = 0; j < xorString.length(); j++) {
                    val ^= xorString.charAt(j);
                }
                result += (char) val;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            return "";
        }
        return result;
    }

    /**
     * true shows the first selected coupon's sequence number and coupon code, through formatted
     * strings, plus the line image, and hides the multi text. false does the reverse.
     */
    private void setPinCodeVisible(boolean show) {
        try {
            if (show) {
                OrderDTO selectedOrder = getSelectedOrders().get(0);
                multiPincodeText.setVisibility(View.GONE);

                pinCodeText.setVisibility(View.VISIBLE);
                pinCodeText.setText(getString(R.string.order_detail_code_formated, selectedOrder.getSequenceNumber()));

                lineNumberImage.setVisibility(View.VISIBLE);

                checkCodeText.setVisibility(View.VISIBLE);
                checkCodeText.setText(getString(R.string.order_detail_checkcode_formated, selectedOrder.getCouponCode()));
            } else {
                multiPincodeText.setVisibility(View.VISIBLE);

                pinCodeText.setVisibility(View.GONE);

                lineNumberImage.setVisibility(View.GONE);

                checkCodeText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void updateQuantity(int quantity) {
        try {
            showQrCode(quantity);
            // A quantity of 1 or less shows the single codes. For example, 3 shows the multi text,
            // which leads to the code list.
            if (quantity > 1) {
                setPinCodeVisible(false);
            } else {
                setPinCodeVisible(true);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private View.OnClickListener exchangeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("成套票券立即使用", "點擊兌換序號&確認碼");
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            try {
                // Copies at most selectedQuantity orders from the front of the list. With 5
                // selected orders and a quantity of 3, orders 0 to 2 go to the list.
                ArrayList<OrderDTO> selectedCoupons = new ArrayList<OrderDTO>();
                ArrayList<OrderDTO> selectedOrders = getSelectedOrders();
                for (int i = 0; i < selectedOrders.size(); ++i) {
                    if (i < selectedQuantity) {
                        selectedCoupons.add(selectedOrders.get(i));
                    } else {
                        break;
                    }
                }

                OrderCodeListFragment nextFragment = OrderCodeListFragment.newInstance(
                        selectedCoupons, getPageTheme());
                // The current action bar title is passed on before the title switches to the
                // code-list title.
                FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), nextFragment, getActionBarTitle());

                setActionBarTitleRes(R.string.order_detail_code_title);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    private CouponDataDTO getCouponData() {
        if (couponData == null) {
            couponData = (CouponDataDTO) getArguments().getSerializable("coupon_data");
        }
        return couponData;
    }

    private ArrayList<OrderDTO> getSelectedOrders() {
        if (selectedOrders == null) {
            selectedOrders = getCouponData().getSelectedCouponList();
        }
        return selectedOrders;
    }

    private int getSelectedCount3() {
        // Read on every call from the cached coupon data.
        return getCouponData().getSelectCount();
    }
}
