/*
 * Shows a dialog recommending an update for the RecommendUpdate status; tapping outside cannot
 * cancel it, but back is not overridden. The store button opens the listing and does not finish
 * the activity. "Update next time" saves the current time, opens HomeActivity, clears
 * FlyApp.sEnabled and finishes. notifyVersionStatus then uses that saved time to hold back further
 * RecommendUpdate broadcasts for 18 hours.
 */
package com.cysario.fly.dataversion.appversion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.home.HomeActivity;
import com.teldebex.e7plife.R;

public class AppVersionRecommendUpdateActivity extends FlyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.version_recommend_update);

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
								// Unlike the force-update screen, there is no finish() here, so
								// the activity stays open behind the store.
								AppVersionRecommendUpdateActivity.this
										.startActivity(myIntent);
							}
						})
				.setNegativeButton(R.string.update_next_time,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								// notifyVersionStatus compares against this value. Snoozing at
								// time T, for example, suppresses RecommendUpdate until T plus
								// 64,800,000 ms.
								AppVersionPrefs
										.setRecommendUpdateTimestamp(System
												.currentTimeMillis());
								final Intent home = new Intent(
										AppVersionRecommendUpdateActivity.this,
										HomeActivity.class);
								AppVersionRecommendUpdateActivity.this
										.startActivity(home);
								// Clears the flag that AppVersionReceiver set when it launched
								// this screen.
								FlyApp.sEnabled = false;
								AppVersionRecommendUpdateActivity.this.finish();
							}
						})
				.setCancelable(false).show();

		AnalyticsTracker.sendAppView("更新提醒頁面");
	}
}
