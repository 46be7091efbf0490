package qrscanner.camera;

import android.content.SharedPreferences;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {
	ON,
	AUTO,
	OFF;

	private static FrontLightMode parseMode(String modeString) {
		// Null means OFF, but a stored string not exactly matching a constant name throws
		// IllegalArgumentException.
		return modeString == null ? OFF : valueOf(modeString);
	}

	public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
		return parseMode(sharedPrefs.getString("preferences_front_light_mode", OFF.toString()));
	}
}
