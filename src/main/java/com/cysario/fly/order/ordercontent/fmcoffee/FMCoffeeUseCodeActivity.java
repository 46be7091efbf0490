/*
 * Hosts the use-code screen and turns the intent extras into one list of FamiCodeDTO for
 * FMCoffeeUseCodeFragment. When the hilife barcode extra is present, its HiLifeCodeDTO entries are
 * converted to FamiCodeDTO; otherwise the FamiCodeDTO list is read as is. Back presses are
 * swallowed, so leaving the screen is left to the fragment.
 */
package com.cysario.fly.order.ordercontent.fmcoffee;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.order.ordercontent.fmcoffee.model.FamiCodeDTO;
import com.cysario.fly.order.ordercontent.fmcoffee.model.HiLifeCodeDTO;
import com.cysario.fly.order.ordercontent.model.CouponDataDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class FMCoffeeUseCodeActivity extends FlyBaseToolbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Left empty so that neither the system back key nor the toolbar home button, which calls this
	 * method, can close the screen.
	 */
	@Override
	public void onBackPressed() {
	    // disable back
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void initContent(ViewGroup contentView) {
		try {
			CouponDataDTO data = (CouponDataDTO) getIntent().getSerializableExtra("OrderUseCodeFMCoffeeActivity.cachedData");

			ArrayList<FamiCodeDTO> codes;
			// The presence of this extra, not its content, decides the hilife path, and the same
			// hasExtra check is passed to the fragment as its hilife flag.
			if (getIntent().hasExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData")) {
				ArrayList<HiLifeCodeDTO> hilifeCodes = (ArrayList<HiLifeCodeDTO>) getIntent().getSerializableExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData");
				codes = new ArrayList<FamiCodeDTO>();
				// Each HiLifeCodeDTO becomes one FamiCodeDTO with the same coupon id, its pincodes
				// upper-cased as barcodes in order, and a fixed pincode of "0". For example,
				// pincodes ["ab1", "cd2"] give barcodes ["AB1", "CD2"].
				for (HiLifeCodeDTO hilifeCode : hilifeCodes) {
					FamiCodeDTO code = new FamiCodeDTO();
					code.setCouponId(hilifeCode.getCouponId());

					List<String> barcodes = new LinkedList<String>();
					for (String pincode : hilifeCode.getPincodeList()) {
						barcodes.add(pincode.toUpperCase());
					}

					code.setBarcode(barcodes);
					code.setPincode("0");

					codes.add(code);
				}
			} else {
				codes = (ArrayList<FamiCodeDTO>) getIntent().getSerializableExtra("OrderUseCodeFMCoffeeActivity.barcodeData");
			}

			ProgressFragment frag = FMCoffeeUseCodeFragment.newInstance(data, codes, getIntent().hasExtra("OrderUseCodeFMCoffeeActivity.hilife.barcodeData"), this.getThemeResId());
			// As in the check-code activity, the container id is stored as the fragment's pending
			// count, which submitUseRecords later uses as the container.
			frag.setPendingCount(getContainerId());
			FragmentUtils.replaceFragment(this, getContainerId(), frag, getString(R.string.order_detail_use));
		}
		catch (Exception e) {
			LogUtils.logException(e);
		}
	}
}
