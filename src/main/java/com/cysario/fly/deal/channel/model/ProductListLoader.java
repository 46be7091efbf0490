/*
 * Presenter contract for loading a product list, with a callback whose loaded result is a
 * ProductListDTO.
 */
package com.cysario.fly.deal.channel.model;

import com.cysario.fly.deal.product.model.ProductListDTO;
import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Presenter;

public interface ProductListLoader extends Presenter<ProductListLoader.ProductListCallback> {

    interface ProductListCallback extends LoadCallback<ProductListDTO> {
    }
}
