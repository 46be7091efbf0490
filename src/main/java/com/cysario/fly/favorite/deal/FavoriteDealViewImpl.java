/*
 * Favorite-deal view implementation that declares no members of its own.
 */
package com.cysario.fly.favorite.deal;

public class FavoriteDealViewImpl implements FavoriteDealView {
}
