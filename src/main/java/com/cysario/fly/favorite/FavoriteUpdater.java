package com.cysario.fly.favorite;

import com.cysario.fly.ProductStateListener;

import java.util.UUID;

/** Changes a deal's favourite state on the server and the member's favourite preferences. */
public interface FavoriteUpdater {
    void addFavorite(UUID bid, boolean notify, ProductStateListener listener);

    void removeFavorite(UUID bid, ProductStateListener listener);

    void updateNotification(UUID bid, boolean notify, ProductStateListener listener);

    void setAskEnabled(boolean enabled);

    void setNotificationEnabled(boolean enabled);
}
