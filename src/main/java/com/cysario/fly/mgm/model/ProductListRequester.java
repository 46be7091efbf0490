/*
 * Presenter for product lists that holds a network task and a view callback. Attaching, or binding
 * a new callback, cancels a task that is still running.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.app.network.NetRequestTask;
import com.cysario.fly.deal.product.model.ProductListDTO;

public class ProductListRequester implements ProductListLoader {
	private NetRequestTask<ProductListDTO> request;
	private ProductListLoader.ProductListCallback callback;
	
	/**
	 * Cancels only when a task exists and has not already been cancelled.
	 */
	private void cancelPendingRequest() {
		if (request != null && request.isRequestCancelled() == false)
			request.cancelRequest();
	}
	
	@Override
	public void onAttach() {
		cancelPendingRequest();
	}

	@Override
	public void bindView(ProductListLoader.ProductListCallback callback) {
		cancelPendingRequest();
		this.callback = callback;
	}
}
