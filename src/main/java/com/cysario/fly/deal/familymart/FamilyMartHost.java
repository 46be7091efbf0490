package com.cysario.fly.deal.familymart;

import com.cysario.fly.data.model.DealErrorInfo;

import java.util.UUID;

/**
 * The host of the FamilyMart list page (DealsActivity): opens a picked deal (or its explanation)
 * and runs the actions of an error header.
 */
public interface FamilyMartHost {
    void openProductOrExplanation(UUID orderGuid, Boolean showExplanation);

    void openPokeball(DealErrorInfo info);
}
