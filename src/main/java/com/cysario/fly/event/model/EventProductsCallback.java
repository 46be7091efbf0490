package com.cysario.fly.event.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.deal.product.model.ProductDTO;

import java.util.List;

/** Hears the deals of an event an EventLoader loaded (loadProducts). */
public interface EventProductsCallback extends LoadCallback<List<ProductDTO>> {
}
