package com.cysario.fly.mvp;

/**
 * Marker of the presenters of the MVP screens; each presenter interface adds its own actions.
 */
public interface BasePresenter {
}
