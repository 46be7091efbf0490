package com.cysario.fly.deal.rfcard;

/** The host of both card pages (DealsActivity), switching between the list and the map. */
public interface RFCardSelectionListener extends ListCallback, MapCallback {
}
