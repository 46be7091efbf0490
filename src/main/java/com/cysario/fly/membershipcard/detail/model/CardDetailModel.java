/*
 * Card detail model contract that adds nothing beyond Releasable.
 */
package com.cysario.fly.membershipcard.detail.model;

import com.cysario.fly.callback.Releasable;

public interface CardDetailModel  extends Releasable {
}
