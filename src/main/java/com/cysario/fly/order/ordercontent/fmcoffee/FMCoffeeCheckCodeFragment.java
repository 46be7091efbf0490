/*
 * Shows up to four barcodes of one FamiCodeDTO, with instructions that depend on the hilife flag.
 * newInstance stores the code and the flag in the arguments, and onCreateView inflates the layout
 * and caches the four description views. onViewCreated needs those cached views; it reads the
 * arguments back to fill the barcodes and texts. An exception in any of these steps is logged, and
 * the layout is left as far as it got.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.widget.BarcodeView;
import com.cysario.fly.callback.ResultListener;
import com.teldebex.e7plife.R;

public class FMCoffeeCheckCodeFragment extends ProgressFragment implements ResultListener {

	/**
	 * Cached in onCreateView and used in onViewCreated. If a lookup fails they stay null, which
	 * makes onViewCreated throw and only log.
	 */
	private TextView desc1View, screenDescView, phoneDescView, pinDescView;
	private FamiCodeDTO famiCode;

	/**
	 * The keys "hilife" and "data" written here must match those read in onViewCreated; the page
	 * theme comes from the hosting activity.
	 */
	public static FMCoffeeCheckCodeFragment newInstance(FamiCodeDTO data, boolean hilife, int pageTheme) {
		FMCoffeeCheckCodeFragment f = new FMCoffeeCheckCodeFragment();
		f.setPageTheme(pageTheme);
        f.getArguments().putBoolean("hilife", hilife);
		f.getArguments().putSerializable("data", data);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.order_fmcoffee_checkcode_fragment, container, false);

		setRootView(v);
        try {
            desc1View = (TextView) findCachedView(R.id.tv_desc1);
            screenDescView = (TextView) findCachedView(R.id.tv_desc_screen);
            phoneDescView = (TextView) findCachedView(R.id.tv_desc_phone);
            pinDescView = (TextView) findCachedView(R.id.tv_desc_pin);
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		try {
			boolean hilife = getArguments().getBoolean("hilife");
			famiCode = (FamiCodeDTO) getArguments().getSerializable("data");
			
			BarcodeView bv1 = (BarcodeView) view.findViewById(R.id.barcode1);
			BarcodeView bv2 = (BarcodeView) view.findViewById(R.id.barcode2);
			BarcodeView bv3 = (BarcodeView) view.findViewById(R.id.barcode3);
			BarcodeView bv4 = (BarcodeView) view.findViewById(R.id.barcode4);

            // Barcode i goes to view i, upper-cased, only when the list holds more than i entries.
            // For example, a list of two fills barcode1 and barcode2 and leaves barcode3 and
            // barcode4 as inflated; entries past the fourth are not shown.
            if (famiCode.getBarcode().size()>0) bv1.setCode(famiCode.getBarcode().get(0).toUpperCase(), hilife);
            if (famiCode.getBarcode().size()>1) bv2.setCode(famiCode.getBarcode().get(1).toUpperCase(), hilife);
            if (famiCode.getBarcode().size()>2) bv3.setCode(famiCode.getBarcode().get(2).toUpperCase(), hilife);
            if (famiCode.getBarcode().size()>3) bv4.setCode(famiCode.getBarcode().get(3).toUpperCase(), hilife);

            // With hilife set, only the screen description is shown and the other three texts are
            // hidden. Otherwise all four are made visible and filled, with the pin code formatted
            // into the pin text.
            if (hilife) {
                screenDescView.setText(R.string.coupongrout_hilife_code_desc);
                desc1View.setVisibility(View.GONE);
                pinDescView.setVisibility(View.GONE);
                phoneDescView.setVisibility(View.GONE);
            }
            else {
                desc1View.setVisibility(View.VISIBLE);
                pinDescView.setVisibility(View.VISIBLE);
                phoneDescView.setVisibility(View.VISIBLE);
                screenDescView.setText(R.string.coupongroup_fmcoffee_code_desc_0);
                phoneDescView.setText(Html.fromHtml(getString(R.string.coupongroup_fmcoffee_code_desc_1)));
                pinDescView.setText(Html.fromHtml(getString(R.string.coupongroup_fmcoffee_code_desc_pin, famiCode.getPincode())));
                // The pin code is drawn on the first barcode view only when there is exactly one
                // barcode; with two or more it appears only in the pin text.
                if (famiCode.getBarcode().size()==1) bv1.setPinCode(famiCode.getPincode());
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
	}

    @Override
    public void onCreate(Bundle options) {
        super.onCreate(options);
        try {
            // Records an analytics screen view each time the fragment is created; a tracker
            // failure is only logged, so it cannot stop creation.
            AnalyticsTracker.sendAppView("全家寄杯查看條碼");
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
