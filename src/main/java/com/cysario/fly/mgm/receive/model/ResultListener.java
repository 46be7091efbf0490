/*
 * Marker listener type that is releasable and declares nothing beyond Releasable.
 */
package com.cysario.fly.mgm.receive.model;

import com.cysario.fly.callback.Releasable;

public interface ResultListener extends Releasable {
}
