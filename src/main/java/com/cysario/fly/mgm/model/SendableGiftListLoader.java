/*
 * Presenter contract for loading sendable gifts, whose callback receives a SendableGiftListDTO.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface SendableGiftListLoader extends
        Presenter<SendableGiftListLoader.SendableGiftListCallback> {
    public static interface SendableGiftListCallback extends
            LoadCallback<SendableGiftListDTO> {
    }
}
