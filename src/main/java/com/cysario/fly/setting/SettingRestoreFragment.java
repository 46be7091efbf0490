/*
 * Shows the restore preference screen from an XML resource. It has a clean-up entry that asks for
 * confirmation before clearing saved member settings, and a notification toggle whose changes are
 * sent to analytics. The clean-up entry is disabled and shows an unsaved summary when no setting
 * data exists, both at creation and right after clearing.
 */
package com.cysario.fly.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.membercenter.setting.MemberSettingHelper;
import com.teldebex.e7plife.R;

public class SettingRestoreFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.restore_preference);
		// Both keys must exist in the XML resource, because the results are used without null
		// checks.
		Preference cleanUp = findPreference("PREFS_CLEAN_ALL_MEMBER_SETTING");
		cleanUp.setOnPreferenceClickListener(this);

		Preference notificationPref = findPreference("PREFS_FAVORITE_PRODUCT_PUSH_NOTIFICATION_POPUP");
		notificationPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Expects the new value to be a Boolean. Returning true lets the change be saved.
				boolean prefValue = (boolean) newValue;
				if (prefValue) {
					AnalyticsTracker.sendEventNoParams("設定內容", "開啟好康收藏提醒說明");
				} else {
					AnalyticsTracker.sendEventNoParams("設定內容", "關閉好康收藏提醒說明");
				}
				return true;
			}
		});

		if (!MemberSettingHelper.hasSettingData()) {
			cleanUp.setSummary(getResources().getString(R.string.pref_member_setting_summary_unsaved));
			cleanUp.setEnabled(false);
		}
	}

	/**
	 * Runs on confirm. It disables the entry and updates its summary, then clears the data and
	 * logs the confirmation.
	 */
	private DialogInterface.OnClickListener clearDataListener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			Preference cleanUp = findPreference("PREFS_CLEAN_ALL_MEMBER_SETTING");
			cleanUp.setSummary(getResources().getString(R.string.pref_member_setting_summary_unsaved));
			cleanUp.setEnabled(false);

			MemberSettingHelper.clearSettingData();
			AnalyticsTracker.sendEventNoParams("設定內容", "清除手機資料_確定");
		}
	};

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference.getKey().equals("PREFS_CLEAN_ALL_MEMBER_SETTING")) {

			AnalyticsTracker.sendEventNoParams("設定內容", "清除手機資料");
			AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
			dialog.setTitle(getString(R.string.msg));
			dialog.setMessage(getString(R.string.pref_member_setting_alert));
			dialog.setPositiveButton(getString(R.string.confirm), clearDataListener);
			dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					AnalyticsTracker.sendEventNoParams("設定內容", "清除手機資料_取消");
				}
			});
			AlertDialog alertDialog = dialog.create();
			alertDialog.show();
		}

		// Returning false leaves the click unhandled, so the default preference handling can still
		// run.
		return false;
	}
}
