/*
 * Gets the result of a product load: either the list or a failure with no details.
 */
package com.cysario.fly.deal.familymart.model;

import java.util.List;

/** Answers of a FamilyMartRequest. */
public interface FamilyMartDataListener {
    void showProducts(List<FamilyMartProductDTO> products);

    void onLoadFailed();
}
