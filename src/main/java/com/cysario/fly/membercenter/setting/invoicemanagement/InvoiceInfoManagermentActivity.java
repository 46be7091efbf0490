/*
 * Shows three invoice-related management entries and opens MemberCenterSettingActivity for
 * whichever one is tapped. initContent inflates the menu layout into the base class's container
 * view, and bindViews looks up the three MyManagerItem views from that layout. onCreate then sets
 * up the toolbar, binds the views and attaches one shared click listener to all three items. That
 * listener logs an analytics event and starts the settings activity for a result. It passes a
 * SettingFragmentEnum under the extra "setting_page_enum" and uses an enum ordinal as the request
 * code.
 */
package com.cysario.fly.membercenter.setting.invoicemanagement;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.MyManagerItem;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.teldebex.e7plife.R;

public class InvoiceInfoManagermentActivity extends FlyBaseToolbarActivity {
	private MyManagerItem triplexCodeItem, naturalEvidenceItem,
			cellphoneCodeItem;

	@Override
	public void initContent(ViewGroup container) {
		FrameLayout sub_content = (FrameLayout) container.findViewById(R.id.container);
		sub_content.addView(View.inflate(this,
				R.layout.member_center_edit_invoicemanagement, null));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolbar();
		// bindViews must run before bindListeners, because bindListeners calls setOnClickListener
		// on these fields and would throw if they were still null.
		bindViews();
		bindListeners();
	}

	private void initToolbar() {
		ActionBar actionBar = getSupportActionBar();
		// The up arrow shown here is handled in onOptionsItemSelected.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getString(
				R.string.member_center_self_invoice_code_manage));
	}

	private void bindViews() {
		triplexCodeItem = (MyManagerItem) findView(R.id.triplexcode_item);
		naturalEvidenceItem = (MyManagerItem) findView(R.id.natural_evidence_item);
		cellphoneCodeItem = (MyManagerItem) findView(R.id.cellphone_code_item);
	}

	private void bindListeners() {
		triplexCodeItem.setOnClickListener(itemClickListener);
		naturalEvidenceItem.setOnClickListener(itemClickListener);
		cellphoneCodeItem.setOnClickListener(itemClickListener);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The toolbar's up arrow behaves like the back key, and the event is reported as
			// handled.
			super.onBackPressed();
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * One listener serves all three items and branches on the clicked view's id; an id it doesn't
	 * match does nothing.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = null;
			SettingFragmentEnum enumPage = null;
			switch (v.getId()) {
			case R.id.triplexcode_item:
				// 三聯式統一編號管理
				AnalyticsTracker.sendEventWithParam(
						"個人-管理項目", "查看資料", "label", "三聯式統一編號管理");
				intent = new Intent(InvoiceInfoManagermentActivity.this,
						MemberCenterSettingActivity.class);
				intent.putExtra("setting_page_enum",
						SettingFragmentEnum.TriplexCodeManagement);
				// Here the request code is TriplexCodeChoose's ordinal, while the extra carries
				// TriplexCodeManagement; the other two branches use the same enum for both.
				startActivityForResult(intent,
						SettingFragmentEnum.TriplexCodeChoose.ordinal());
				break;
			case R.id.natural_evidence_item:
				// 自然人憑證管理
				AnalyticsTracker.sendEventWithParam(
						"個人-管理項目", "查看資料", "label", "自然人憑證管理");
				enumPage = SettingFragmentEnum.NaturalEvidenceChoose;
				intent = new Intent(InvoiceInfoManagermentActivity.this,
						MemberCenterSettingActivity.class);
				intent.putExtra("setting_page_enum", enumPage);
				startActivityForResult(intent, enumPage.ordinal());
				break;
			case R.id.cellphone_code_item:
				// 手機條碼管理
				AnalyticsTracker.sendEventWithParam(
						"個人-管理項目", "查看資料", "label", "手機條碼管理");
				enumPage = SettingFragmentEnum.CellphoneCodeChoose;
				intent = new Intent(InvoiceInfoManagermentActivity.this,
						MemberCenterSettingActivity.class);
				intent.putExtra("setting_page_enum", enumPage);
				startActivityForResult(intent, enumPage.ordinal());
			}
		}
	};

}
