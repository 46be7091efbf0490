/*
 * Contract for loading the categories of a channel, with success or failure reported through a
 * callback that is set beforehand.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.ChannelEnum;

public interface CategoryLoader {

    interface CategoryCallback {
        void onFailure();

        void onSuccess();
    }

    void loadCategories(ChannelEnum channelEnum);

    void setCallback(CategoryCallback callback);
}
