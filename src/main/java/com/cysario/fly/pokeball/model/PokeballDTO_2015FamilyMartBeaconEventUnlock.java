/*
 * Pokeball action of type "2015FamilyMartBeaconEventUnlock" that shows a confirm dialog with its
 * Title and Message. It returns no intent, so the caller starts nothing. Confirming sends a
 * broadcast, and cancelling only closes the dialog.
 */
package com.cysario.fly.pokeball.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.FlyApp;

public class PokeballDTO_2015FamilyMartBeaconEventUnlock extends PokeballDTO {
	public String Title;
	public String Message;

	public PokeballDTO_2015FamilyMartBeaconEventUnlock() {
		super();

		Type = "2015FamilyMartBeaconEventUnlock";
	}

	@Override
	public Intent execute(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(Title);
		builder.setMessage(Message);

		builder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming sends a broadcast asking the app to show the FamilyMart channel
				// at area 0.
				Intent intent = new Intent("com.e7plife.show_channel");
				intent.putExtra("channelId", ChannelEnum.FamilyMart.getId());
				intent.putExtra("area", 0);
				// FlyApp listens for it app-wide, as for PokeballDTO_ShowChannel.
				intent.setPackage(FlyApp.getInstance().getPackageName());
				FlyApp.getInstance().broadcast(intent);
			}
		});

		builder.setNegativeButton("取消", null);
		AlertDialog dialog = builder.create();
		// This window type lets the dialog show even when the context is not an Activity. Android
		// 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY, and older versions use
		// TYPE_SYSTEM_ALERT. Both need the overlay permission.
		dialog.getWindow().setType(Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();

		return null;
	}
}
