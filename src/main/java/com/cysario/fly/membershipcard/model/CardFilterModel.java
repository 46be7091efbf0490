/*
 * Marker interface for the card filter model, adding nothing beyond Releasable.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.callback.Releasable;

public interface CardFilterModel extends Releasable {
}
