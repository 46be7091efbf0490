package com.cysario.fly.pay.model;

import java.util.List;

/**
 * What SubProductsPresenter tells the plan list.
 */
public interface SubProductsView {
	void showLoading();

	void hideLoading();

	void onSubProductsLoaded(List<SubProductDTO> subProducts);

	void onCheckOutLoaded(CheckOutDTO checkout);

	void onNetworkError();
}
