/*
 * Marker type that adds nothing to Releasable.
 */
package com.cysario.fly.membershipcard.model;

import com.cysario.fly.callback.Releasable;

public interface CancellableMembershipCardJob extends Releasable {

}
