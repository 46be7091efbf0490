/*
 * Gets the event's stores from FamilyMartStoreLoader on the main thread, or a failure with no
 * details.
 */
package com.cysario.fly.deal.familymart.model;

import java.util.List;

public interface FamilyMartStoreListener {
    void onStoresLoaded(List<FamilyMartStoreDTO> stores);

    void onStoresLoadFailed();
}
