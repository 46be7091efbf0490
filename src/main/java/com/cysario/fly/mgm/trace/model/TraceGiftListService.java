/*
 * Presenter contract for loading a list of TraceGiftDTO, whose view side is a LoadCallback of that
 * list type.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

import java.util.List;

public interface TraceGiftListService extends Presenter<TraceGiftListService.TraceGiftListListener> {

    interface TraceGiftListListener extends LoadCallback<List<TraceGiftDTO>> {
    }
}
