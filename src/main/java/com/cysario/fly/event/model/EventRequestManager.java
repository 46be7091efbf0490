/*
 * Releasable owner of event requests, also naming the callback type used for curation results.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.callback.Releasable;
import com.cysario.fly.callback.RequestCallback;

public interface EventRequestManager extends Releasable {
    interface CurationResultTask extends RequestCallback<CurationResultDTO, CurationResultDTO>{}
}
