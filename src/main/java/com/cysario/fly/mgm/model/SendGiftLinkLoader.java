/*
 * Presenter contract for fetching a gift link, whose callback receives a SendGiftLinkDTO.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface SendGiftLinkLoader extends
        Presenter<SendGiftLinkLoader.SendGiftLinkCallback> {
    public static interface SendGiftLinkCallback extends
            LoadCallback<SendGiftLinkDTO> {
    }
}
