/*
 * Shows or hides the host activity's no-connectivity banner each time a connectivity broadcast
 * arrives, reading the current state from SystemUtility rather than from the intent.
 */
package com.cysario.fly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.utility.SystemUtility;

public class ConnectivityReceiver extends BroadcastReceiver {
	private FlyBaseActivity activity;

	public ConnectivityReceiver(FlyBaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (SystemUtility.isNetworkConnected()) {
			activity.hideInformation(FlyBaseActivity.InformationType.NoConnectivity);
		} else {
			activity.showInformation(FlyBaseActivity.InformationType.NoConnectivity);
		}
	}
}
