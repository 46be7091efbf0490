/*
 * Hands out the app's private "favorite_settings" preferences and the two boolean keys stored in
 * them, so the reader and the writer of the favourite preferences use the same file and names.
 */
package com.cysario.fly.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.cysario.fly.app.FlyApp;

/** Where FavoriteCheckerImpl reads and FavoriteStatusLoader writes the favourite preferences. */
final class FavoritePrefs {
    static final String NOTIFICATION = "favorite_notification_enabled";
    static final String ASK = "favorite_ask_enabled";

    private FavoritePrefs() {
    }

    static SharedPreferences get() {
        // Each call asks the application instance for the file, so FlyApp must exist before it is
        // used.
        return FlyApp.getInstance().getSharedPreferences("favorite_settings", Context.MODE_PRIVATE);
    }
}
