package com.cysario.fly.favorite;

/** The member's favourite preferences as the older deal page reads them. */
public interface FavoriteChecker {
    boolean isNotificationEnabled();

    boolean isAskEnabled();
}
