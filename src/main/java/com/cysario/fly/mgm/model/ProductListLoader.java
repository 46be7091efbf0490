/*
 * Presenter contract for loading a product list, with a callback type that receives a
 * ProductListDTO.
 */
package com.cysario.fly.mgm.model;

import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface ProductListLoader extends Presenter<ProductListLoader.ProductListCallback> {
	public static interface ProductListCallback extends LoadCallback<ProductListDTO> {
	}
}
