/*
 * Shows a dialog that keeps the user on this screen until they go to the store page.
 * AppVersionReceiver starts it for the ForceUpdate status. The text comes from the launching
 * intent's "AppVersionReceiver.message" extra when present, and from the have_new_version string
 * otherwise. Back presses are ignored and the dialog cannot be cancelled, so the button is the
 * only way out; it opens the store listing and finishes the activity.
 */
package com.cysario.fly.dataversion.appversion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.teldebex.e7plife.R;

public class AppVersionForceUpdateActivity extends FlyBaseActivity {
	/**
	 * Back does nothing, so the user cannot leave this screen to reach the rest of the app.
	 */
	@Override
	public void onBackPressed() {
		// 不允許使用者返回
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.version_force_update);

		new AlertDialog.Builder(this).setMessage(
				this.getIntent() != null
						&& this.getIntent().hasExtra("AppVersionReceiver.message") ? this
						.getIntent().getStringExtra("AppVersionReceiver.message")
						: this.getString(R.string.have_new_version))
				.setPositiveButton(R.string.goto_google_play,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								final Uri marketLink = Uri
										.parse("https://play.google.com/store/apps/details?id=com.teldebex.e7plife");
								final Intent myIntent = new Intent(
										Intent.ACTION_VIEW, marketLink);
								AppVersionForceUpdateActivity.this
										.startActivity(myIntent);
								// Closing here means that returning from the store does not show
								// this activity again.
								finish();
							}
						})
				.setCancelable(false).show();

		AnalyticsTracker.sendAppView("強制更新頁面");
	}
}
