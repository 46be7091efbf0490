/*
 * Releases a product list request by cancelling its held task when one is set and not yet
 * cancelled.
 */
package com.cysario.fly.home.model;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.deal.product.model.ProductListDTO;

public class ProductListRequestImpl implements ProductListRequest {

    private StatusCodeTask<ProductListDTO, Void> task;

    @Override
    public void release() {
        if (task != null && !task.isCancelled()) {
            task.cancelTask(true);
        }
    }

}
