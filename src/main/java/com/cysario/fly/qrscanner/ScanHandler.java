/*
 * Turns the query part of a scanned code into Intent extras and picks one of three target types.
 * The type comes from substring tests on the whole text, checked in a fixed order, and the values
 * come from a key to value map built by splitting on '&' and '='. For the Coupon and Product
 * types, an extId value is also written to the default shared preferences with the current time. A
 * matched type is passed to the callback before the method returns true.
 */
package com.cysario.fly.qrscanner;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cysario.fly.app.FlyApp;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class ScanHandler {

	enum ParameterType {
		RFCard, Product, Coupon
	}

	public static boolean dispatch(String data, ScanCallback callback) {
		Bundle extras = new Bundle();
		Map<String, String> m = new HashMap<String, String>();
		ParameterType parameterType = null;
		// The order of these tests decides the type when several keys appear: "vourcherid=3&bid=7"
		// is Coupon. The test also matches a key name that appears anywhere in the text, values
		// included.
		if (data.contains("groupId")) {
			parameterType = ParameterType.RFCard;
			Log.e("QR", "ParameterType=" + parameterType);
		} else if (data.contains("vourcherid")) {
			Log.e("QR", "ParameterType=" + parameterType);
			parameterType = ParameterType.Coupon;
		} else if (data.contains("bid")) {
			Log.e("QR", "ParameterType=" + parameterType);
			parameterType = ParameterType.Product;
		}

		// "a=1&b" maps a to "1" and b to "", a repeated key keeps its last value, and "x=1=2"
		// keeps only "1".
		for (String s : data.split("&")) {
			String[] word = s.split("=");
			m.put(word[0], word.length > 1 ? word[1] : "");
		}
		// Unrecognised data triggers no callback and returns false, so the caller can go on scanning.
		if (parameterType != null) {
			switch (parameterType) {
			case RFCard:
				int groupId = 0;
				try {
					// A missing key gives null, which parseInt rejects with NumberFormatException,
					// so GroupId falls back to 0.
					groupId = Integer.parseInt(m.get("groupId"));
				} catch (NumberFormatException e) {
					// not a number, keep 0
				}
				extras.putInt("GroupId", groupId);
				if (m.containsKey("refereeId")) {
					extras.putString("RefereeId", m.get("refereeId"));
				}
				break;
			case Coupon:
				int voucherId = 0;
				try {
					voucherId = Integer.parseInt(m.get("vourcherid"));
				} catch (NumberFormatException e) {
					// not a number, keep 0
				}
				extras.putInt("vourcherid", voucherId);
				if (m.containsKey("extId")) {
					// The extId is stored together with the time in milliseconds, and apply()
					// writes it in the background.
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
					Editor editor = preferences.edit();
					editor.putString("PREFS_EXTID", m.get("extId"))
				.putLong("PREFS_LAST_EXTID_TIME", Calendar.getInstance().getTimeInMillis())
				.apply();
				}
				break;
			case Product:
				extras.putString("bid", m.get("bid"));
				if (m.containsKey("extId")) {
					SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(FlyApp.getInstance());
					Editor editor = preferences.edit();
					editor.putString("PREFS_EXTID", m.get("extId"))
				.putLong("PREFS_LAST_EXTID_TIME", Calendar.getInstance().getTimeInMillis())
				.apply();
				}
				break;
			}
			// The callback runs on the caller's thread before true is returned.
			callback.onScanResult(parameterType, extras);
		}
		return parameterType != null;
	}
}
