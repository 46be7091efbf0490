/*
 * Presenter contract for loading received gifts; its callback receives a list of ReceiveGiftDTO.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

import java.util.List;

public interface ReceiveGiftLoader extends Presenter<ReceiveGiftLoader.ReceiveGiftCallback> {

    interface ReceiveGiftCallback extends LoadCallback<List<ReceiveGiftDTO>> {

    }
}
