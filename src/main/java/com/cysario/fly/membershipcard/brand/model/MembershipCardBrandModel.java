/*
 * A model type that adds no members beyond those inherited from Releasable.
 */
package com.cysario.fly.membershipcard.brand.model;

import com.cysario.fly.callback.Releasable;

public interface MembershipCardBrandModel extends Releasable {
}
