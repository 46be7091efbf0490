/*
 * Shows one QR code that covers the whole selection of coupons, with the item name, the quantity
 * and, for a single coupon, its sequence number and check code. onCreateView binds the views,
 * reads the selection count from the CouponDataDTO argument into quantity, and calls updateQrCode.
 * updateQrCode draws the code and switches between the code fields and a tappable pincode link.
 * The payload is a GiftCertificateQRDTO turned into JSON by Gson, passed through xorWithKey and
 * prefixed with "GC="; tapping the link replaces this screen with an OrderCodeListFragment listing
 * the first quantity coupons.
 */
package com.cysario.fly.order.ordercontent.couponcode;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BarcodeGenerator;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.callback.ResultListener;
import com.cysario.fly.order.model.OrderDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.cysario.fly.order.ordercontent.model.GiftCertificateQRDTO;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class CouponSingleQrFragment extends ProgressFragment implements ResultListener {

    private CouponDataDTO couponData;
    private ArrayList<OrderDTO> selectedCoupons;
    /**
     * Set from the selection count in onCreateView; it also caps how many coupons the pincode link
     * passes on.
     */
    private int quantity = 1;

    private TextView itemNameText;
	private TextView orderNameLabel;
    private TextView qrNumberText;
    private ImageView qrImage;

    private TextView pincodeText;
    private TextView pinCodeNumberText;
    private ImageView lineNumberImage;
    private TextView confirmNumberText;
    

    /**
     * The payload carries the order GUID, member id, count and current time in milliseconds, so
     * each call yields a different code. Size scales with screen width at 196 px per 320 px: a
     * width of 1080 gives 1080 / 320 * 196 = 661.5, truncated to 661. Any exception, such as a
     * null member id, is logged and no new image is drawn.
     */
    private void showQrCode(int selectCount) {
        try {
            GiftCertificateQRDTO qrCode = new GiftCertificateQRDTO();
            qrCode.setOrderGuid(getCouponData().getOrderGuid());
            qrCode.setUserID(MemberManager.getInstance().getId().toString());
            qrCode.setQuantity(String.valueOf(selectCount));
            qrCode.setSystemTime(String.valueOf(System.currentTimeMillis()));
            String code = SystemUtility.getGson().toJson(qrCode);
            code = "GC=" + xorWithKey(code);
            DisplayMetrics  metrics = getResources().getDisplayMetrics();
            int desiredSize = (int) ((float) metrics.widthPixels / 320.0f * 196.0f);
            qrImage.setImageBitmap(null);
            qrImage.setImageBitmap(BarcodeGenerator.createQrCode(code, desiredSize));
            qrImage.setBackgroundColor(Color.WHITE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    // XORs every character with each of the ten key characters in turn.
    private String xorWithKey(String code) {
        try {
            String key = "SECRET_KEY";
            String encoded = "";
            // Builds the output one character per input character, so it has the same length as
            // the JSON text.
            for (int i = 0; i < code.length(); i++) {
                int c = code.charAt(i);
                for (int j = 0; j < 10; j++) {
                    c = c ^ key.charAt(j);
                }
                encoded += (char) c;
            }
            return encoded;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        // Reached only when the loop throws, so the payload then becomes just the "GC=" prefix.
        return "";
    }
    
    /**
     * Same lazy read and cache of the "coupon_data" argument; it relies on newInstance having
     * stored it.
     */
    private CouponDataDTO getCouponData() {
        if (this.couponData == null) {
            this.couponData = (CouponDataDTO) getArguments().getSerializable("coupon_data");
        }
        return this.couponData;
    }
    private int getSelectCount3() {
        return getCouponData().getSelectCount();
    }
    private ArrayList<OrderDTO> getSelectedCoupons() {
        if (this.selectedCoupons == null) {
            this.selectedCoupons = getCouponData().getSelectedCouponList();
        }
        return this.selectedCoupons;
    }
    /**
     * true hides the pincode link and shows the first coupon's sequence number and check code;
     * false shows only the link. Only the first coupon is used, even when more are selected.
     */
    private void setCodeVisible(boolean visible) {
        try {
            if (visible) {
                OrderDTO order = getSelectedCoupons().get(0);
                pincodeText.setVisibility(View.GONE);
                pinCodeNumberText.setVisibility(View.VISIBLE);
                pinCodeNumberText.setText(getString(R.string.order_detail_code_formated, order.getSequenceNumber()));
                lineNumberImage.setVisibility(View.VISIBLE);
                confirmNumberText.setVisibility(View.VISIBLE);
                confirmNumberText.setText(getString(R.string.order_detail_checkcode_formated, order.getCouponCode()));
            } else {
                pincodeText.setVisibility(View.VISIBLE);
                pinCodeNumberText.setVisibility(View.GONE);
                lineNumberImage.setVisibility(View.GONE);
                confirmNumberText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
    
	/**
	 * Relies on getArguments already returning a non-null Bundle, since setArguments is never
	 * called.
	 */
	public static CouponSingleQrFragment newInstance(CouponDataDTO couponData, int theme) {
		CouponSingleQrFragment f = new CouponSingleQrFragment();
		f.setPageTheme(theme);
		Bundle args = f.getArguments();
		args.putSerializable("coupon_data", couponData);
		return f;
	}

    /**
     * Also attaches the pincode listener; it must run before updateQrCode, because setCodeVisible
     * and showQrCode use these views.
     */
    private void bindViews() {
        orderNameLabel = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvOrderNameLabel);
        itemNameText = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvTitelDesc);
        qrNumberText = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvQRCodeNum);
        qrImage = (ImageView) this.findCachedView(com.teldebex.e7plife.R.id.ivQRcode);
        pincodeText = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvPincodeNumberMulti);
        pincodeText.setOnClickListener(pincodeClickListener);
        pinCodeNumberText = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvPinCodeNum);
        lineNumberImage = (ImageView) this.findCachedView(com.teldebex.e7plife.R.id.ivLineNumber);
        confirmNumberText = (TextView) this.findCachedView(com.teldebex.e7plife.R.id.tvComfirmNum);

    }

    private View.OnClickListener pincodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventNoParams("成套票券立即使用", "點擊兌換序號&確認碼");
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                ArrayList<OrderDTO> selectedCoupons = new ArrayList<>();
                ArrayList<OrderDTO> allCoupons = getSelectedCoupons();
                // Copies at most quantity coupons: 5 selected with quantity 3 gives the first
                // three, and fewer than quantity gives all of them.
                for (int i = 0; i < allCoupons.size() && i < quantity; i++) {
                    selectedCoupons.add(allCoupons.get(i));
                }
                OrderCodeListFragment f = OrderCodeListFragment.newInstance(selectedCoupons, getPageTheme());
                // Swaps in the code list, then sets the action bar title to the code-list title.
                FragmentUtils.replaceFragmentOptionalStateLoss(getActivity(), getPendingCount(), f, getActionBarTitle(), false);
                setActionBarTitleRes(R.string.order_detail_code_title);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    private void updateQrCode(int selectCount) {
        try {
            showQrCode(selectCount);
            // Above one coupon, only the link shows; one or fewer, including zero, shows the first
            // coupon's codes.
            if (selectCount > 1) {
                setCodeVisible(false);
            } else {
                setCodeVisible(true);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(com.teldebex.e7plife.R.layout.order_code_coupon_single_qrcode_fragment, container, false);
        setRootView(rootView);
		try {
            this.bindViews();
            // quantity must be set before updateQrCode and the count text, since both read it.
            quantity = this.getSelectCount3();
            itemNameText.setText(this.getSelectedCoupons().get(0).getItemName());
            updateQrCode(quantity);
            qrNumberText.setText(String.valueOf(quantity));
            // The label text depends on whether the coupon data is flagged as MGM.
            if (this.getCouponData().isMgm()) {
                this.orderNameLabel.setText(R.string.order_name_mgm);
            } else {
                this.orderNameLabel.setText(R.string.order_name);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
            // Records the screen view once each time the fragment is created; a tracking failure
            // is only logged.
            AnalyticsTracker.sendAppView("立即使用成套票券");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
	}

}
