/*
 * Marker for requests a caller can release; it adds nothing beyond Releasable.
 */
package com.cysario.fly.event.model;

import com.cysario.fly.callback.Releasable;

public interface CancelableRequest extends Releasable {
}
