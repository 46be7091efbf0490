/*
 * Lets the user pick one option of a product passed in the launching intent, shown through
 * SubProductsFragment, and sends the pick to either a free-claim screen or a payment screen. The
 * fragment calls onSubProductSelected. A zero price starts PayFreeActivity with request 111, and
 * any other price starts PayActivity with 110. When those screens return, onActivityResult passes
 * the result code back to this activity's caller and closes it, so the caller sees how the whole
 * flow ended.
 */
package com.cysario.fly.pay;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.deal.product.productcontent.ProductDetailDTO;
import com.cysario.fly.pay.model.SubProductDTO;
import com.teldebex.e7plife.R;

import java.util.Calendar;

public class SubProductsActivity extends BaseActivity implements
		SubProductSelectListener {

	private ProductDetailDTO product;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.general_single_fragment_activity);

		// Null when the extra is absent; addFragmentIfNeeded then finishes the activity instead of
		// adding a fragment.
		product = (ProductDetailDTO) getIntent().getSerializableExtra(
				SubProductsFragment.ARG_PRODUCT);

		setupActionBar();
		addFragmentIfNeeded();
	}

	private void setupActionBar() {
		ActionBar bar = getSupportActionBar();
		bar.setTitle("選擇方案");
		bar.setDisplayHomeAsUpEnabled(true);
	}

	private void addFragmentIfNeeded() {
		FragmentManager manager = getSupportFragmentManager();
		// After a configuration change the fragment manager has already restored the fragment, so
		// returning here avoids adding a second copy.
		Fragment fragment = manager.findFragmentById(R.id.single_fragment_container);
		if (fragment != null) {
			return;
		}
		if (getIntent().hasExtra(SubProductsFragment.ARG_PRODUCT) == true) {
			fragment = SubProductsFragment.newInstance(product);
			manager.beginTransaction()
					.add(R.id.single_fragment_container, fragment).commit();
		} else {
			finish();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isConsume;

		switch (item.getItemId()) {
		case android.R.id.home: {
			// The Up arrow behaves exactly like the back key.
			super.onBackPressed();
			isConsume = true;
			break;
		}
		default: {
			isConsume = super.onOptionsItemSelected(item);
			break;
		}
		}

		return isConsume;
	}

	@Override
	public void onSubProductSelected(SubProductDTO selected) {
		// Only options that are not sold out and whose deal has not ended start a flow; taps on
		// other rows are ignored with no message.
		if (!selected.isSoldOut()
				&& !Calendar.getInstance().after(selected.getDealEndTime())) {
			if (selected.getPrice() == 0) {
				// 完全免費
				Intent intent = new Intent(this, PayFreeActivity.class);
				intent.putExtra("payfree.product_simple_detail", product.transformToSimpleDetail());
				intent.putExtra("payfree.product_bid", selected.getId().toString());
				intent.putExtra("fly.pay.free.share", product
						.transformToDealDetail());
				intent.putExtra("fly.pay.free.endtimemill", product
						.getEndTime().getTime());
				intent.putExtra("fly.pay.free.title", product.getName());
				intent.putExtra("fly.pay.free.intro", product
						.getIntroduction());
				// Request code 111 marks the free flow for onActivityResult.
				this.startActivityForResult(intent, 111);
			} else {
				// 需要付款
				Intent intent = new Intent(this, PayActivity.class);
				intent.putExtra("pay.product_simple_detail", product.transformToSimpleDetail());
				intent.putExtra("pay.product_bid", selected.getId().toString());
				startActivityForResult(intent, 110);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Free flow: any result code is passed on, with a flag telling the caller the chosen
		// option cost nothing.
		if (requestCode == 111) {
			Intent intent = new Intent();
			intent.putExtra("subproductactivity.isfromzero", true);
			this.setResult(resultCode, intent);

			this.onBackPressed();
		}
		if (requestCode == 110) {
			// Paid flow: only result codes 21, 22 and 23 close this screen; any other code leaves
			// the user here to pick again.
			switch (resultCode) {
			case 21:
			case 22:
			case 23:
				this.setResult(resultCode);
				this.onBackPressed();
				break;
			}
		}
	}
}
