package com.cysario.fly.pay.model;

import java.util.UUID;

/**
 * Loads the plans of one product for the attached view.
 */
public interface SubProductsPresenter {
	void attachView(SubProductsView view);

	void detachView(SubProductsView view);

	void requestSubProducts(UUID productId);
}
