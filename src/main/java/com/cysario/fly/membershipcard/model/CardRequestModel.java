/*
 * Marker interface for the card request model, adding nothing beyond Releasable.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.callback.Releasable;

public interface CardRequestModel extends Releasable {
}
