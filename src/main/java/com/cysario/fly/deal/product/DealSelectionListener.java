package com.cysario.fly.deal.product;

import com.cysario.fly.data.model.DealErrorInfo;

import java.util.UUID;

/**
 * The host of the product list page (DealsActivity): opens a picked deal and runs the actions of
 * an error header.
 */
public interface DealSelectionListener {
    void openProduct(UUID orderGuid);

    void openPokeball(DealErrorInfo info);
}
