package com.cysario.fly.favorite;

/** Reads the preferences FavoriteStatusLoader stores; both are on until the member turns them off. */
public class FavoriteCheckerImpl implements FavoriteChecker {
    @Override
    public boolean isNotificationEnabled() {
        return FavoritePrefs.get().getBoolean(FavoritePrefs.NOTIFICATION, true);
    }

    @Override
    public boolean isAskEnabled() {
        return FavoritePrefs.get().getBoolean(FavoritePrefs.ASK, true);
    }
}
