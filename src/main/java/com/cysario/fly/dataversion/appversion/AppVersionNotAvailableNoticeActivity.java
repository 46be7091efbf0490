/*
 * Shows a notice dialog for the Notice status, with text from the receiver's message extra or the
 * notice string as the fallback. Unlike the force-update and redirect screens, back is not
 * overridden. Pressing OK clears FlyApp.sEnabled, which AppVersionReceiver set to true before it
 * launched this screen, and then closes the activity.
 */
package com.cysario.fly.dataversion.appversion;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.cysario.fly.FlyBaseActivity;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.teldebex.e7plife.R;

public class AppVersionNotAvailableNoticeActivity extends FlyBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.version_notice);

		new AlertDialog.Builder(this).setMessage(
				this.getIntent() != null
						&& this.getIntent().hasExtra("AppVersionReceiver.message") ? this
						.getIntent().getStringExtra("AppVersionReceiver.message")
						: this.getString(R.string.notice))
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int which) {
								// Undoes the true value that AppVersionReceiver set just before it
								// started this activity.
								FlyApp.sEnabled = false;
								AppVersionNotAvailableNoticeActivity.this
										.finish();
							}
						}).setCancelable(false).show();

		AnalyticsTracker.sendAppView("即將不支援的作業系統版本提醒頁面");
	}
}
