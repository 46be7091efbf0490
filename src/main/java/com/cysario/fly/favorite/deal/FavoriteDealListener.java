/*
 * Favorite-deal listener contract that adds nothing beyond what Releasable declares.
 */
package com.cysario.fly.favorite.deal;

import com.cysario.fly.callback.Releasable;

public interface FavoriteDealListener extends Releasable {

}
