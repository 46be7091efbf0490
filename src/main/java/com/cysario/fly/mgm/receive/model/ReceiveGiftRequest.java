/*
 * Marker type for received-gift requests that can be released, adding nothing to Releasable.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.callback.Releasable;

public interface ReceiveGiftRequest extends Releasable {
}
