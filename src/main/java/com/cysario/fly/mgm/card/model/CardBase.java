/*
 * Card base contract adding nothing beyond what Releasable declares.
 */
package com.cysario.fly.mgm.card.model;

import com.cysario.fly.callback.Releasable;

public interface CardBase extends Releasable {
}
