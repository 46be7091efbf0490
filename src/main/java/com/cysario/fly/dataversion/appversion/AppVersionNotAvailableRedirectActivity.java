/*
 * Shows a dialog for the Redirect status that keeps the user on this screen. Back is ignored and
 * the dialog cannot be cancelled, so its button is the only action; it opens a web address through
 * ACTION_VIEW. The text is the receiver's message extra, or the redirect string when that extra is
 * absent.
 */
package com.cysario.fly.dataversion.appversion;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class AppVersionNotAvailableRedirectActivity extends FlyBaseActivity {
	@Override
	public void onBackPressed() {
		// 不允許使用者返回
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.version_redirect);

		new AlertDialog.Builder(this)
				.setMessage(
						this.getIntent() != null
								&& this.getIntent().hasExtra(
										"AppVersionReceiver.message") ? this
								.getIntent().getStringExtra("AppVersionReceiver.message")
								: this.getString(R.string.redirect))
				.setPositiveButton(R.string.goto_rwd,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								final Uri rwdLink = Uri
										.parse("http://www.storefront.example");
								final Intent myIntent = new Intent(
										Intent.ACTION_VIEW, rwdLink);
								// finish() runs only when startActivity succeeds. If no app can
								// open the link, the ActivityNotFoundException is logged instead
								// of crashing, and the activity stays open.
								try {
									AppVersionNotAvailableRedirectActivity.this
											.startActivity(myIntent);
									finish();
								} catch (final ActivityNotFoundException e) {
									LogUtils.logException(e);
								}
							}
						}).setCancelable(false).show();

		AnalyticsTracker.sendAppView("不支援的作業系統版本提醒頁面");
	}
}
