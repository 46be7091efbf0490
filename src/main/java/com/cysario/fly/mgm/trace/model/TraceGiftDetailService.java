/*
 * Presenter contract for loading one TraceGiftDetailDTO, whose view side is a LoadCallback of that
 * type.
 */
package com.cysario.fly.mgm.trace.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface TraceGiftDetailService extends Presenter<TraceGiftDetailService.TraceGiftDetailListener> {
    interface TraceGiftDetailListener extends LoadCallback<TraceGiftDetailDTO> {
    }
}
